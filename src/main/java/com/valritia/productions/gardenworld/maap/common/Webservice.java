/*
 * Calls the NK SOAP service. Each public method packs its arguments into named string parameters,
 * and call posts them to NKWebServiceConifg.URL and returns the text of the reply's return
 * element. The caller then parses that text with fastjson into a BindList, BindItem, QueryData,
 * ReturnTableList, NKInfo or WebserviceResponse. Conditions and sorts travel as their own JSON
 * strings.
 */
package com.valritia.productions.gardenworld.maap.common;

import android.util.Xml;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.valritia.productions.gardenworld.maap.common.io.QueryData;
import com.valritia.productions.gardenworld.maap.common.io.WebserviceResponse;
import com.valritia.productions.gardenworld.maap.config.NKWebServiceConifg;
import com.valritia.productions.gardenworld.maap.entity.NKInfo;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * NK web服务调用（SOAP 1.1，HttpURLConnection + XmlPullParser）。
 * 每个方法对应服务的一个操作，参数为同名子元素，结果为 return 元素的文本；SOAP Fault 抛出异常。
 * 须在工作线程调用。
 */
public class Webservice {

	/**
	 * Used for both the connect and the read timeout, in milliseconds, so each phase gives up
	 * after 20 seconds.
	 */
	private static final int TIMEOUT = 20 * 1000;

	/**
	 * 通用请求：参数转json，返回{DATA_TYPE, DATA_CONTENT(Base64)}
	 */
	public static WebserviceResponse request(String code, Map<String, Object> params) throws Exception {
		// The params map goes over as one JSON string; a null code produces no code element at
		// all, because call skips null values.
		String result = call("request", new String[] { "code", "params" },
				new String[] { code, JSON.toJSONString(params) });
		return JSON.parseObject(result, WebserviceResponse.class);
	}

	public static BindList RetrieveBindList(String table) throws Exception {
		return retrieve(table, null, null, null);
	}

	public static BindList RetrieveBindList(String table, SqlConds conds) throws Exception {
		return retrieve(table, null, conds, null);
	}

	public static BindList RetrieveBindList(String table, SqlSorts sorts) throws Exception {
		return retrieve(table, null, null, sorts);
	}

	public static BindList RetrieveBindList(String table, SqlConds conds, SqlSorts sorts) throws Exception {
		return retrieve(table, null, conds, sorts);
	}

	/**
	 * @param columns 逗号分隔的列名
	 */
	public static BindList RetrieveBindList(String table, String columns, SqlConds conds) throws Exception {
		return retrieve(table, columns, conds, null);
	}

	/**
	 * 取第一行，无数据时为空对象
	 */
	public static BindItem RetrieveBindItem(String table, String columns, SqlConds conds) throws Exception {
		// Unlike retrieve, the raw return text goes unparsed to the BindItem constructor, so that
		// constructor decides how the first row or an empty reply becomes fields.
		String result = call("RetrieveBindItem", new String[] { "table", "columns", "conds" },
				new String[] { table, columns, conds == null ? null : conds.toJsonString() });
		return new BindItem(result);
	}

	public static QueryData RetrieveQueryData(SqlQuery query) throws Exception {
		String result = call("RetrieveQueryData", new String[] { "query" },
				new String[] { query.toJsonString() });
		// A missing numeric or boolean key reads as 0 or false through getIntValue and
		// getBooleanValue, and a missing PAGE_CONTENT leaves an empty list.
		JSONObject obj = JSON.parseObject(result);
		QueryData queryData = new QueryData();
		queryData.PAGE_CONTENT = toBindList(new BindList(), obj.getJSONArray("PAGE_CONTENT"));
		queryData.TOTAL_ELEMENTS = obj.getIntValue("TOTAL_ELEMENTS");
		queryData.TOTAL_PAGES = obj.getIntValue("TOTAL_PAGES");
		queryData.NUMBER = obj.getIntValue("NUMBER");
		queryData.SIZE = obj.getIntValue("SIZE");
		queryData.NUMBER_OF_ELEMENTS = obj.getIntValue("NUMBER_OF_ELEMENTS");
		queryData.FIRST_PAGE = obj.getBooleanValue("FIRST_PAGE");
		queryData.LAST_PAGE = obj.getBooleanValue("LAST_PAGE");
		return queryData;
	}

	public static ReturnTableList SaveData(String table, BindItem item) throws Exception {
		return save(table, null, null, single(item));
	}

	public static ReturnTableList SaveData(String table, BindList list) throws Exception {
		return save(table, null, null, list);
	}

	public static ReturnTableList SaveData(String table, String flag, BindItem item) throws Exception {
		return save(table, flag, null, single(item));
	}

	public static ReturnTableList SaveData(String table, String flag, String column, BindItem item)
			throws Exception {
		return save(table, flag, column, single(item));
	}

	/**
	 * 按ouid查询幼儿园
	 */
	public static NKInfo getKindergarten(String ouid) throws Exception {
		String result = call("getKindergarten", new String[] { "ouid" }, new String[] { ouid });
		return JSON.parseObject(result, NKInfo.class);
	}

	private static BindList single(BindItem item) {
		BindList list = new BindList();
		list.add(item);
		return list;
	}

	private static BindList retrieve(String table, String columns, SqlConds conds, SqlSorts sorts)
			throws Exception {
		// Null conds or sorts become null values here, so the request carries no conds or sorts
		// element rather than an empty one.
		String result = call("RetrieveBindList", new String[] { "table", "columns", "conds", "sorts" },
				new String[] { table, columns, conds == null ? null : conds.toJsonString(),
						sorts == null ? null : sorts.toJsonString() });
		return toBindList(new BindList(), JSON.parseArray(result));
	}

	/**
	 * 行状态不在BindItem的json中，另以同序的rowstatus数组发送
	 */
	private static ReturnTableList save(String table, String flag, String column, BindList list)
			throws Exception {
		// Both lists fill in the same loop, so rowstatus[i] always names the state of rows[i]; a
		// Modify item followed by a New item sends ["Modify","New"].
		List<Object> rows = new ArrayList<Object>();
		List<String> status = new ArrayList<String>();
		for (int i = 0; i < list.size(); i++) {
			BindItem item = list.get(i);
			rows.add(item);
			status.add(item.getStatus().name());
		}
		String result = call("SaveData", new String[] { "table", "flag", "column", "rows", "rowstatus" },
				new String[] { table, flag, column, JSON.toJSONString(rows), JSON.toJSONString(status) });
		// toBindList returns the very ReturnTableList passed in, which is why the cast holds.
		return (ReturnTableList) toBindList(new ReturnTableList(), JSON.parseArray(result));
	}

	/**
	 * 行转为BindItem（状态为Normal）
	 */
	private static BindList toBindList(BindList list, JSONArray array) {
		// A null array leaves the passed-in list empty; otherwise each object's entries are copied
		// into a fresh BindItem, in array order.
		if (array != null) {
			for (int i = 0; i < array.size(); i++) {
				BindItem item = new BindItem();
				item.putAll(array.getJSONObject(i));
				list.add(item);
			}
		}
		return list;
	}

	/**
	 * 发送SOAP请求，返回return元素的文本
	 */
	private static String call(String method, String[] names, String[] values) throws Exception {
		// With only table set, RetrieveBindList becomes an ns:RetrieveBindList element holding one
		// table child inside the SOAP body.
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		sb.append("<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:ns=\"")
				.append(NKWebServiceConifg.NAMESPACE).append("\"><soap:Body><ns:").append(method).append(">");
		for (int i = 0; i < names.length; i++) {
			// Null values produce no element; other values are escaped first, so JSON text
			// containing < or & cannot break the XML.
			if (values[i] != null) {
				sb.append('<').append(names[i]).append('>').append(escape(values[i])).append("</")
						.append(names[i]).append('>');
			}
		}
		sb.append("</ns:").append(method).append("></soap:Body></soap:Envelope>");

		HttpURLConnection conn = (HttpURLConnection) new URL(NKWebServiceConifg.URL).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			conn.setRequestProperty("SOAPAction", NKWebServiceConifg.NAMESPACE + method);
			OutputStream out = conn.getOutputStream();
			out.write(sb.toString().getBytes("UTF-8"));
			out.close();
			// Statuses of 400 and above read the error stream, because getInputStream throws for
			// them and SOAP 1.1 faults arrive with HTTP 500.
			InputStream in = conn.getResponseCode() >= 400 ? conn.getErrorStream() : conn.getInputStream();
			if (in == null)
				throw new Exception("web服务无响应:" + conn.getResponseCode());
			XmlPullParser parser = Xml.newPullParser();
			// With namespace processing on, getName returns local names, so return and faultstring
			// match whatever prefix the server uses.
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
			parser.setInput(in, "UTF-8");
			String result = null;
			// The whole reply is scanned; if several return elements appear the last one wins, and
			// a reply with none yields null.
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event == XmlPullParser.START_TAG) {
					if ("return".equals(parser.getName())) {
						result = parser.nextText();
					} else if ("faultstring".equals(parser.getName())) {
						// A fault aborts the call with its text as the message; the finally block
						// still disconnects.
						throw new Exception(parser.nextText());
					}
				}
			}
			in.close();
			return result;
		} finally {
			conn.disconnect();
		}
	}

	private static String escape(String s) {
		// The & is replaced first, so the entities added afterwards are not escaped twice; quotes
		// stay as they are, which element text allows.
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
