/*
 * Stand-in for xUtils 2 (com.lidroid.xutils.db.sqlite.WhereBuilder): a WHERE clause built from
 * (column, operator, value) terms; values stay separate as bind arguments. Operators: =, !=, <, >, <=, >=,
 * like, and "in" / "not in" with an array or Iterable value; "= null" / "!= null" become IS [NOT] NULL.
 */
package com.lidroid.xutils.db.sqlite;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

public class WhereBuilder {
	private final StringBuilder sql = new StringBuilder();
	private final List<Object> args = new ArrayList<Object>();

	WhereBuilder() {
	}

	public static WhereBuilder b(String columnName, String op, Object value) {
		WhereBuilder where = new WhereBuilder();
		where.append("AND", columnName, op, value);
		return where;
	}

	WhereBuilder and(String columnName, String op, Object value) {
		append("AND", columnName, op, value);
		return this;
	}

	WhereBuilder and(WhereBuilder where) {
		sql.append(sql.length() > 0 ? " AND (" : "(").append(where.sql).append(')');
		args.addAll(where.args);
		return this;
	}

	String getSql() {
		return sql.toString();
	}

	List<Object> getArgs() {
		return args;
	}

	private void append(String conj, String columnName, String op, Object value) {
		if (sql.length() > 0) {
			sql.append(' ').append(conj).append(' ');
		}
		sql.append(columnName);
		String o = op.trim().toUpperCase();
		if (value == null && (o.equals("=") || o.equals("=="))) {
			sql.append(" IS NULL");
		} else if (value == null && (o.equals("!=") || o.equals("<>"))) {
			sql.append(" IS NOT NULL");
		} else if (o.equals("IN") || o.equals("NOT IN")) {
			List<Object> items = new ArrayList<Object>();
			if (value instanceof Iterable) {
				for (Object item : (Iterable<?>) value) {
					items.add(item);
				}
			} else if (value.getClass().isArray()) {
				for (int i = 0; i < Array.getLength(value); i++) {
					items.add(Array.get(value, i));
				}
			} else {
				items.add(value);
			}
			sql.append(' ').append(o).append(" (");
			for (int i = 0; i < items.size(); i++) {
				sql.append(i == 0 ? "?" : ",?");
				args.add(items.get(i));
			}
			sql.append(')');
		} else {
			sql.append(' ').append(o).append(" ?");
			args.add(value);
		}
	}
}
