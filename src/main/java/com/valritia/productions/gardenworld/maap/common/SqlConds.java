package com.valritia.productions.gardenworld.maap.common;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 查询条件：按添加顺序以AND连接，每项为{COL, OP, VALUE}；
 * "!=" 与 "null" 表示 IS NOT NULL
 */
public class SqlConds {

	private List<Map<String, Object>> conds = new ArrayList<Map<String, Object>>();

	/**
	 * 等于条件
	 */
	public void add(String col, Object value) {
		add(col, "=", value);
	}

	/**
	 * 条件，op为 = != > >= < <=
	 */
	public void add(String col, String op, Object value) {
		// LinkedHashMap keeps COL, OP and VALUE in that order in the JSON.
		Map<String, Object> cond = new LinkedHashMap<String, Object>();
		cond.put("COL", col);
		cond.put("OP", op);
		cond.put("VALUE", value);
		conds.add(cond);
	}

	/**
	 * Returns the live list; SqlQuery.addCond copies its entries at the moment it is called.
	 */
	public List<Map<String, Object>> getConds() {
		return conds;
	}

	public String toJsonString() {
		return JSON.toJSONString(conds);
	}
}
