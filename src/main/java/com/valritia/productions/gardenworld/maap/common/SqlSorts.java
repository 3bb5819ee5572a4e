/*
 * Collects sort entries in the order they are added, each a map with COL first and DIR set to ASC.
 * It hands the live list to SqlQuery or serializes it as a JSON array for Webservice.
 */
package com.valritia.productions.gardenworld.maap.common;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 排序：按添加顺序，每项为{COL, DIR}
 */
public class SqlSorts {

	private List<Map<String, Object>> sorts = new ArrayList<Map<String, Object>>();

	/**
	 * 升序
	 */
	public void addAsc(String col) {
		Map<String, Object> sort = new LinkedHashMap<String, Object>();
		sort.put("COL", col);
		sort.put("DIR", "ASC");
		sorts.add(sort);
	}

	public List<Map<String, Object>> getSorts() {
		return sorts;
	}

	public String toJsonString() {
		return JSON.toJSONString(sorts);
	}
}
