/*
 * Stand-in for xUtils 2 (com.lidroid.xutils.db.sqlite.WhereBuilder): a WHERE clause built from
 * (column, operator, value) terms joined by AND; values stay separate as bind arguments. The operator goes
 * into the SQL as given, except "in", whose value is an array (one ? per item), and "= null", which becomes
 * IS NULL.
 */
package com.lidroid.xutils.db.sqlite;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

public class WhereBuilder {
	private final StringBuilder sql = new StringBuilder();
	private final List<Object> args = new ArrayList<Object>();

	private WhereBuilder() {
	}

	public static WhereBuilder b(String columnName, String op, Object value) {
		return new WhereBuilder().and(columnName, op, value);
	}

	WhereBuilder and(String columnName, String op, Object value) {
		if (sql.length() > 0) {
			sql.append(" AND ");
		}
		sql.append(columnName);
		String o = op.trim().toUpperCase();
		if (value == null && o.equals("=")) {
			sql.append(" IS NULL");
		} else if (o.equals("IN")) {
			sql.append(" IN (");
			// An IN value must be an array in this stub, since Array.getLength fails on a List,
			// unlike xUtils, which also takes an Iterable.
			for (int i = 0; i < Array.getLength(value); i++) {
				sql.append(i == 0 ? "?" : ",?");
				args.add(Array.get(value, i));
			}
			sql.append(')');
		} else {
			sql.append(' ').append(o).append(" ?");
			args.add(value);
		}
		return this;
	}

	WhereBuilder and(WhereBuilder where) {
		sql.append(" AND (").append(where.sql).append(')');
		args.addAll(where.args);
		return this;
	}

	String getSql() {
		return sql.toString();
	}

	List<Object> getArgs() {
		return args;
	}
}
