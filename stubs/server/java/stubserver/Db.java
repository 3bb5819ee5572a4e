package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.h2.jdbcx.JdbcDataSource;
import org.h2.tools.RunScript;

import javax.sql.DataSource;
import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

/**
 * Stands in for the backend's database: one named in-memory H2 database made from db/*.sql (name order).
 * The DataSource is kept in System.getProperties(), so every class loader in the JVM (Robolectric's
 * sandboxes, the plain test loader) reaches the one database the server writes.
 * Also the generic table calls of the web service (RetrieveBindList etc.) over its tables.
 */
public class Db {

	static final String URL = "jdbc:h2:mem:stubserver;DB_CLOSE_DELAY=-1;DATABASE_TO_UPPER=FALSE;"
			+ "CASE_INSENSITIVE_IDENTIFIERS=TRUE;NON_KEYWORDS=DAY,MONTH,YEAR,HOUR,MINUTE,SECOND,VALUE,KEY,USER";

	private static final String KEY = "stubserver.datasource";

	/** other names the app uses for a table (lower case) → table */
	private static final Map<String, String> ALIASES = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);

	static DataSource dataSource() {
		synchronized (System.getProperties()) {
			DataSource ds = (DataSource) System.getProperties().get(KEY);
			if (ds == null) {
				JdbcDataSource h2 = new JdbcDataSource();
				h2.setURL(URL);
				try (Connection c = h2.getConnection()) {
					for (String name : scripts()) {
						try (Reader r = new InputStreamReader(Db.class.getResourceAsStream("/db/" + name),
								StandardCharsets.UTF_8)) {
							RunScript.execute(c, r);
						} catch (Exception e) {
							throw new IllegalStateException("db/" + name + ": " + e.getMessage(), e);
						}
					}
				} catch (SQLException e) {
					throw new IllegalStateException(e);
				}
				ds = h2;
				System.getProperties().put(KEY, ds);
			}
			return ds;
		}
	}

	private static List<String> scripts() {
		URL dir = Db.class.getResource("/db/");
		String[] names = dir == null ? null : new File(toUri(dir)).list();
		if (names == null)
			throw new IllegalStateException("no db/*.sql on the classpath");
		List<String> list = new ArrayList<String>();
		for (String n : names)
			if (n.endsWith(".sql"))
				list.add(n);
		java.util.Collections.sort(list);
		return list;
	}

	private static java.net.URI toUri(URL u) {
		try {
			return u.toURI();
		} catch (java.net.URISyntaxException e) {
			throw new IllegalStateException(e);
		}
	}

	public static Connection connection() throws SQLException {
		return dataSource().getConnection();
	}

	/** rows as maps, keys as the columns' labels; dates as text */
	public static List<Map<String, Object>> query(String sql, Object... args) {
		try (Connection c = connection(); PreparedStatement ps = prepare(c, sql, args); ResultSet rs = ps.executeQuery()) {
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			ResultSetMetaData md = rs.getMetaData();
			while (rs.next()) {
				Map<String, Object> row = new LinkedHashMap<String, Object>();
				for (int i = 1; i <= md.getColumnCount(); i++)
					row.put(md.getColumnLabel(i), value(rs.getObject(i)));
				rows.add(row);
			}
			return rows;
		} catch (SQLException e) {
			throw new IllegalStateException(e.getMessage() + " [" + sql + "]", e);
		}
	}

	/** the first row, or null */
	public static Map<String, Object> one(String sql, Object... args) {
		List<Map<String, Object>> rows = query(sql, args);
		return rows.isEmpty() ? null : rows.get(0);
	}

	/** the first column of the first row, or null */
	public static Object scalar(String sql, Object... args) {
		Map<String, Object> row = one(sql, args);
		return row == null ? null : row.values().iterator().next();
	}

	/** insert/update/delete; the count of rows */
	public static int update(String sql, Object... args) {
		try (Connection c = connection(); PreparedStatement ps = prepare(c, sql, args)) {
			return ps.executeUpdate();
		} catch (SQLException e) {
			throw new IllegalStateException(e.getMessage() + " [" + sql + "]", e);
		}
	}

	private static PreparedStatement prepare(Connection c, String sql, Object... args) throws SQLException {
		PreparedStatement ps = c.prepareStatement(sql);
		for (int i = 0; i < args.length; i++) {
			Object a = args[i];
			if (a instanceof JSONObject || a instanceof JSONArray)
				a = JSON.toJSONString(a);
			ps.setObject(i + 1, a);
		}
		return ps;
	}

	private static Object value(Object v) throws SQLException {
		if (v instanceof Timestamp)
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(v);
		if (v instanceof java.util.Date)
			return v.toString();
		if (v instanceof Clob)
			return ((Clob) v).getSubString(1, (int) ((Clob) v).length());
		if (v instanceof java.time.temporal.Temporal)
			return v.toString().replace('T', ' ');
		return v;
	}

	// ---- sessions ----

	/** a new session id for the user (pub_user.user_id) */
	public static String newSession(String userId) {
		String sid = UUID.randomUUID().toString().replace("-", "");
		update("INSERT INTO pub_session (sid, user_id) VALUES (?, ?)", sid, userId);
		return sid;
	}

	/** the pub_user row of a session, or a failure asking to log in again */
	public static Map<String, Object> sessionUser(String sid) {
		Map<String, Object> u = one("SELECT u.* FROM pub_user u JOIN pub_session s ON s.user_id = u.user_id WHERE s.sid = ?", sid);
		if (u == null)
			throw new StubServer.Fail("-1", "会话已失效，请重新登录");
		return u;
	}

	// ---- the generic table calls ----

	static void alias(String name, String table) {
		ALIASES.put(name, table);
	}

	/** the table's own name for a name the app uses */
	static String table(String name) {
		String t = ALIASES.containsKey(name) ? ALIASES.get(name) : name;
		Object real = scalar("SELECT TABLE_NAME FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA = 'PUBLIC' AND LOWER(TABLE_NAME) = LOWER(?)", t);
		if (real == null)
			throw new StubServer.Fail("-1", "表不存在:" + name);
		return (String) real;
	}

	static String q(String id) {
		return "\"" + id.trim().replace("\"", "\"\"") + "\"";
	}

	private static final List<String> OPS = Arrays.asList("=", "!=", "<>", ">", ">=", "<", "<=", "like");

	/** SELECT columns FROM table WHERE conds ORDER BY sorts (conds [{COL,OP,VALUE}], sorts [{COL,DIR}]) */
	static List<Map<String, Object>> select(String table, String columns, JSONArray conds, JSONArray sorts) {
		StringBuilder sql = new StringBuilder("SELECT ");
		if (columns == null || columns.trim().isEmpty()) {
			sql.append('*');
		} else {
			String sep = "";
			for (String col : columns.split(",")) {
				sql.append(sep).append(q(col)).append(" AS ").append(q(col));
				sep = ", ";
			}
		}
		sql.append(" FROM ").append(q(table(table)));
		List<Object> args = new ArrayList<Object>();
		if (conds != null && !conds.isEmpty()) {
			String sep = " WHERE ";
			for (int i = 0; i < conds.size(); i++) {
				JSONObject c = conds.getJSONObject(i);
				String op = c.getString("OP") == null ? "=" : c.getString("OP").trim().toLowerCase();
				if (!OPS.contains(op))
					throw new StubServer.Fail("-1", "不支持的条件:" + op);
				Object v = c.get("VALUE");
				sql.append(sep).append(q(c.getString("COL")));
				// A VALUE that is null or the text "null" takes no parameter. With "=" it becomes
				// IS NULL, and with any other operator it becomes IS NOT NULL, so {COL:a, OP:">",
				// VALUE:null} gives "a" IS NOT NULL.
				if (v == null || "null".equals(v)) {
					sql.append(op.equals("=") ? " IS NULL" : " IS NOT NULL");
				} else {
					sql.append(' ').append(op).append(" ?");
					args.add(v);
				}
				sep = " AND ";
			}
		}
		if (sorts != null && !sorts.isEmpty()) {
			String sep = " ORDER BY ";
			for (int i = 0; i < sorts.size(); i++) {
				JSONObject s = sorts.getJSONObject(i);
				sql.append(sep).append(q(s.getString("COL")))
						.append("DESC".equalsIgnoreCase(s.getString("DIR")) ? " DESC" : " ASC");
				sep = ", ";
			}
		}
		return query(sql.toString(), args.toArray());
	}

	/** saves rows by their status (New: insert; Modify: update by the primary key, else insert; Delete; Normal: none) */
	static List<Map<String, Object>> save(String name, JSONArray rows, JSONArray status) {
		String table = table(name);
		List<String> pk = new ArrayList<String>();
		Map<String, String> cols = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
		try (Connection c = connection()) {
			DatabaseMetaData md = c.getMetaData();
			try (ResultSet rs = md.getPrimaryKeys(null, "PUBLIC", table)) {
				while (rs.next())
					pk.add(rs.getString("COLUMN_NAME"));
			}
			try (ResultSet rs = md.getColumns(null, "PUBLIC", table, null)) {
				while (rs.next())
					cols.put(rs.getString("COLUMN_NAME"), rs.getString("COLUMN_NAME"));
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
		List<Map<String, Object>> saved = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < rows.size(); i++) {
			String st = status.getString(i);
			if ("Normal".equals(st))
				continue;
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			for (Map.Entry<String, Object> e : rows.getJSONObject(i).entrySet()) {
				if (cols.containsKey(e.getKey()))
					row.put(cols.get(e.getKey()), e.getValue());
				else
					System.err.println("stubserver: " + table + " has no column " + e.getKey() + " (ignored)");
			}
			boolean keyed = !pk.isEmpty() && row.keySet().containsAll(pk);
			if ("Delete".equals(st)) {
				Map<String, Object> where = new LinkedHashMap<String, Object>();
				for (String k : keyed ? pk : row.keySet())
					where.put(k, row.get(k));
				if (!where.isEmpty())
					updateWhere("DELETE FROM " + q(table), new LinkedHashMap<String, Object>(), where);
			} else if (!"Modify".equals(st) || !keyed || updateByKey(table, row, pk) == 0) {
				insert(table, row);
			}
			saved.add(row);
		}
		return saved;
	}

	private static int updateByKey(String table, Map<String, Object> row, List<String> pk) {
		Map<String, Object> set = new LinkedHashMap<String, Object>(row);
		Map<String, Object> where = new LinkedHashMap<String, Object>();
		for (String k : pk)
			where.put(k, set.remove(k));
		if (set.isEmpty())
			return ((Number) scalar(whereSql("SELECT COUNT(*) FROM " + q(table), where), where.values().toArray())).intValue();
		return updateWhere("UPDATE " + q(table), set, where);
	}

	private static String whereSql(String head, Map<String, Object> where) {
		StringBuilder sql = new StringBuilder(head);
		String sep = " WHERE ";
		for (String k : where.keySet()) {
			sql.append(sep).append(q(k)).append(" = ?");
			sep = " AND ";
		}
		return sql.toString();
	}

	private static int updateWhere(String head, Map<String, Object> set, Map<String, Object> where) {
		StringBuilder sql = new StringBuilder(head);
		String sep = " SET ";
		for (String k : set.keySet()) {
			sql.append(sep).append(q(k)).append(" = ?");
			sep = ", ";
		}
		List<Object> args = new ArrayList<Object>(set.values());
		args.addAll(where.values());
		return update(whereSql(sql.toString(), where), args.toArray());
	}

	/** INSERT of a row's columns */
	public static int insert(String table, Map<String, Object> row) {
		StringBuilder sql = new StringBuilder("INSERT INTO ").append(q(table)).append(" (");
		StringBuilder marks = new StringBuilder();
		String sep = "";
		for (String k : row.keySet()) {
			sql.append(sep).append(q(k));
			marks.append(sep).append('?');
			sep = ", ";
		}
		return update(sql.append(") VALUES (").append(marks).append(')').toString(), row.values().toArray());
	}
}
