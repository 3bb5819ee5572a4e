/*
 * Collects a table name plus condition and sort entries copied from SqlConds and SqlSorts, then
 * serializes them with fastjson as one JSON object with keys in the order TABLE, CONDS, SORTS.
 * Webservice.RetrieveQueryData sends that string.
 */
package com.valritia.productions.gardenworld.maap.common;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 查询对象，json形式为 {"TABLE":表名,"CONDS":[{COL,OP,VALUE}],"SORTS":[{COL,DIR}]}
 */
public class SqlQuery {

	private String table;

	private List<Map<String, Object>> conds = new ArrayList<Map<String, Object>>();

	private List<Map<String, Object>> sorts = new ArrayList<Map<String, Object>>();

	public void setTable(String table) {
		this.table = table;
	}

	/**
	 * Entries are appended, so calling addCond twice keeps both sets in call order.
	 */
	public void addCond(SqlConds sqlConds) {
		conds.addAll(sqlConds.getConds());
	}

	public void addOrder(SqlSorts sqlSorts) {
		sorts.addAll(sqlSorts.getSorts());
	}

	public String toJsonString() {
		Map<String, Object> query = new LinkedHashMap<String, Object>();
		query.put("TABLE", table);
		query.put("CONDS", conds);
		query.put("SORTS", sorts);
		return JSON.toJSONString(query);
	}
}
