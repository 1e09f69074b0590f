/*
 * Stand-in for xUtils 2 (com.lidroid.xutils.DbUtils): stores entities in the app's SQLite database
 * "xUtils.db" through Android's SQLiteDatabase. The table is named by @Table(name) (else the class name with
 * '.' turned into '_'); every non-static field the entity class declares of a type the app's entities use
 * (String, int, double) is a column, named by @Column(column) or the field, unless @Transient. The key is the
 * @Id field, else the field named "id"; an int key without @NoAutoIncrement is generated and save() writes it
 * back. Values are always bound as parameters. As in xUtils, reading from a
 * table that does not exist yet gives null (count 0), and update/delete on it do nothing.
 */
package com.lidroid.xutils;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DbUtils {
	private static final String DB_NAME = "xUtils.db";
	private static final Map<Class<?>, TableInfo> TABLES = new HashMap<Class<?>, TableInfo>();

	private final SQLiteDatabase db;

	private DbUtils(SQLiteDatabase db) {
		this.db = db;
	}

	public static DbUtils create(Context context) {
		// Each call opens a new connection; xUtils returns one shared DbUtils per database name.
		return new DbUtils(context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null));
	}

	public void createTableIfNotExist(Class<?> entityType) throws DbException {
		TableInfo t = table(entityType);
		if (tableExists(t)) {
			return;
		}
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(q(t.name)).append(" (")
				.append(q(t.idColumn)).append(' ').append(sqlType(t.id.getType()))
				.append(t.autoIncrement ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
		for (Map.Entry<String, Field> c : t.columns.entrySet()) {
			sql.append(", ").append(q(c.getKey())).append(' ').append(sqlType(c.getValue().getType()));
		}
		sql.append(')');
		try {
			db.execSQL(sql.toString());
			if (t.execAfterTableCreated.length() > 0) {
				db.execSQL(t.execAfterTableCreated);
			}
		} catch (SQLException e) {
			throw new DbException(e);
		}
	}

	public void save(Object entity) throws DbException {
		TableInfo t = table(entity.getClass());
		createTableIfNotExist(entity.getClass());
		List<String> names = new ArrayList<String>();
		List<Object> values = new ArrayList<Object>();
		if (!t.autoIncrement) {
			names.add(t.idColumn);
			values.add(get(t.id, entity));
		}
		for (Map.Entry<String, Field> c : t.columns.entrySet()) {
			names.add(c.getKey());
			values.add(get(c.getValue(), entity));
		}
		StringBuilder sql = new StringBuilder("INSERT INTO ").append(q(t.name)).append(" (");
		StringBuilder marks = new StringBuilder();
		for (int i = 0; i < names.size(); i++) {
			sql.append(i == 0 ? "" : ",").append(q(names.get(i)));
			marks.append(i == 0 ? "?" : ",?");
		}
		sql.append(") VALUES (").append(marks).append(')');
		long rowId;
		try {
			SQLiteStatement statement = statement(sql.toString(), values);
			try {
				rowId = statement.executeInsert();
			} finally {
				statement.close();
			}
		} catch (SQLException e) {
			throw new DbException(e);
		}
		// Writing the key back is done by save() here; in xUtils plain save() leaves it and
		// saveBindingId() sets it.
		if (t.autoIncrement) {
			try {
				t.id.setInt(entity, (int) rowId);
			} catch (IllegalAccessException e) {
				throw new DbException(e);
			}
		}
	}

	/** Writes every column of the entity to the row with its id. */
	public void update(Object entity) throws DbException {
		TableInfo t = table(entity.getClass());
		if (!tableExists(t)) {
			return;
		}
		StringBuilder sql = new StringBuilder("UPDATE ").append(q(t.name)).append(" SET ");
		List<Object> values = new ArrayList<Object>();
		for (Map.Entry<String, Field> c : t.columns.entrySet()) {
			sql.append(values.isEmpty() ? "" : ",").append(q(c.getKey())).append("=?");
			values.add(get(c.getValue(), entity));
		}
		sql.append(" WHERE ").append(q(t.idColumn)).append("=?");
		values.add(get(t.id, entity));
		execute(sql.toString(), values);
	}

	public void delete(Object entity) throws DbException {
		TableInfo t = table(entity.getClass());
		if (!tableExists(t)) {
			return;
		}
		List<Object> values = new ArrayList<Object>();
		values.add(get(t.id, entity));
		execute("DELETE FROM " + q(t.name) + " WHERE " + q(t.idColumn) + "=?", values);
	}

	public void deleteAll(List<?> entities) throws DbException {
		if (entities == null) {
			return;
		}
		for (Object entity : entities) {
			delete(entity);
		}
	}

	public void deleteAll(Class<?> entityType) throws DbException {
		TableInfo t = table(entityType);
		if (tableExists(t)) {
			execute("DELETE FROM " + q(t.name), new ArrayList<Object>());
		}
	}

	public <T> List<T> findAll(Class<T> entityType) throws DbException {
		return findAll(Selector.from(entityType));
	}

	public <T> List<T> findAll(Selector selector) throws DbException {
		return query(selector, null);
	}

	public <T> T findFirst(Selector selector) throws DbException {
		List<T> list = query(selector, " LIMIT 1");
		return list == null || list.isEmpty() ? null : list.get(0);
	}

	public long count(Selector selector) throws DbException {
		TableInfo t = table(selector.getEntityType());
		if (!tableExists(t)) {
			return 0;
		}
		Cursor cursor = rawQuery("SELECT COUNT(*) FROM " + q(t.name) + where(selector), selector);
		try {
			return cursor.moveToFirst() ? cursor.getLong(0) : 0;
		} finally {
			cursor.close();
		}
	}

	@SuppressWarnings("unchecked")
	private <T> List<T> query(Selector selector, String limit) throws DbException {
		TableInfo t = table(selector.getEntityType());
		if (!tableExists(t)) {
			return null;
		}
		String sql = "SELECT * FROM " + q(t.name) + where(selector) + (limit == null ? "" : limit);
		Cursor cursor = rawQuery(sql, selector);
		List<T> list = new ArrayList<T>();
		try {
			while (cursor.moveToNext()) {
				list.add((T) fromCursor(t, cursor));
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	private static String where(Selector selector) {
		return selector.getWhereSql() == null ? "" : " WHERE " + selector.getWhereSql();
	}

	private Cursor rawQuery(String sql, Selector selector) throws DbException {
		List<Object> args = selector.getWhereArgs();
		String[] strings = new String[args.size()];
		for (int i = 0; i < strings.length; i++) {
			strings[i] = String.valueOf(args.get(i));
		}
		try {
			return db.rawQuery(sql, strings);
		} catch (SQLException e) {
			throw new DbException(e);
		}
	}

	private Object fromCursor(TableInfo t, Cursor cursor) throws DbException {
		Object entity;
		try {
			Constructor<?> constructor = t.type.getDeclaredConstructor();
			constructor.setAccessible(true);
			entity = constructor.newInstance();
		} catch (Exception e) {
			throw new DbException(e);
		}
		for (int i = 0; i < cursor.getColumnCount(); i++) {
			String name = cursor.getColumnName(i);
			Field field = name.equals(t.idColumn) ? t.id : t.columns.get(name);
			if (field == null) {
				continue;
			}
			Class<?> type = field.getType();
			Object value;
			if (type == String.class) {
				value = cursor.getString(i);
			} else if (cursor.isNull(i)) {
				continue;
			} else if (type == int.class) {
				value = cursor.getInt(i);
			} else {
				value = cursor.getDouble(i);
			}
			try {
				field.set(entity, value);
			} catch (IllegalAccessException e) {
				throw new DbException(e);
			}
		}
		return entity;
	}

	private boolean tableExists(TableInfo t) throws DbException {
		Cursor cursor;
		try {
			cursor = db.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type='table' AND name=?",
					new String[] { t.name });
		} catch (SQLException e) {
			throw new DbException(e);
		}
		try {
			return cursor.moveToFirst() && cursor.getInt(0) > 0;
		} finally {
			cursor.close();
		}
	}

	private void execute(String sql, List<Object> values) throws DbException {
		try {
			SQLiteStatement statement = statement(sql, values);
			try {
				statement.executeUpdateDelete();
			} finally {
				statement.close();
			}
		} catch (SQLException e) {
			throw new DbException(e);
		}
	}

	private SQLiteStatement statement(String sql, List<Object> values) {
		SQLiteStatement statement = db.compileStatement(sql);
		for (int i = 0; i < values.size(); i++) {
			Object v = values.get(i);
			if (v == null) {
				statement.bindNull(i + 1);
			} else if (v instanceof Double) {
				statement.bindDouble(i + 1, (Double) v);
			} else if (v instanceof Number) {
				statement.bindLong(i + 1, ((Number) v).longValue());
			} else {
				statement.bindString(i + 1, v.toString());
			}
		}
		return statement;
	}

	private static Object get(Field field, Object entity) throws DbException {
		try {
			return field.get(entity);
		} catch (IllegalAccessException e) {
			throw new DbException(e);
		}
	}

	private static String q(String name) {
		return "\"" + name + "\"";
	}

	private static String sqlType(Class<?> type) {
		if (type == String.class) {
			return "TEXT";
		}
		return type == double.class ? "REAL" : "INTEGER";
	}

	private static boolean isSupported(Class<?> type) {
		// Only these three types become columns here; xUtils also maps types such as long, boolean
		// and Date, so such fields are skipped.
		return type == String.class || type == int.class || type == double.class;
	}

	private static final class TableInfo {
		Class<?> type;
		String name;
		String execAfterTableCreated;
		Field id;
		String idColumn;
		boolean autoIncrement;
		final LinkedHashMap<String, Field> columns = new LinkedHashMap<String, Field>();
	}

	private static TableInfo table(Class<?> type) {
		synchronized (TABLES) {
			TableInfo t = TABLES.get(type);
			if (t != null) {
				return t;
			}
			t = new TableInfo();
			t.type = type;
			Table table = type.getAnnotation(Table.class);
			t.name = table != null && table.name().length() > 0 ? table.name() : type.getName().replace('.', '_');
			t.execAfterTableCreated = table != null ? table.execAfterTableCreated() : "";
			List<Field> fields = new ArrayList<Field>();
			for (Field f : type.getDeclaredFields()) {
				if (Modifier.isStatic(f.getModifiers()) || f.isSynthetic() || f.isAnnotationPresent(Transient.class)
						|| !isSupported(f.getType())) {
					continue;
				}
				f.setAccessible(true);
				fields.add(f);
				if (f.isAnnotationPresent(Id.class) || t.id == null && f.getName().equals("id")) {
					t.id = f;
				}
			}
			Id id = t.id.getAnnotation(Id.class);
			t.idColumn = id != null && id.column().length() > 0 ? id.column() : t.id.getName();
			t.autoIncrement = !t.id.isAnnotationPresent(NoAutoIncrement.class) && t.id.getType() == int.class;
			for (Field f : fields) {
				if (f != t.id) {
					Column column = f.getAnnotation(Column.class);
					t.columns.put(column != null && column.column().length() > 0 ? column.column() : f.getName(), f);
				}
			}
			TABLES.put(type, t);
			return t;
		}
	}
}
