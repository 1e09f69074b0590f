/* Stand-in for xUtils 2 (com.lidroid.xutils.db.sqlite.Selector): which entity table to read and the WHERE clause for DbUtils. */
package com.lidroid.xutils.db.sqlite;

import java.util.Collections;
import java.util.List;

public class Selector {
	private final Class<?> entityType;
	private WhereBuilder where;

	private Selector(Class<?> entityType) {
		this.entityType = entityType;
	}

	public static Selector from(Class<?> entityType) {
		return new Selector(entityType);
	}

	public Selector where(String columnName, String op, Object value) {
		where = WhereBuilder.b(columnName, op, value);
		return this;
	}

	/** Adds a term; where() comes first. */
	public Selector and(String columnName, String op, Object value) {
		where.and(columnName, op, value);
		return this;
	}

	public Selector and(WhereBuilder whereBuilder) {
		where.and(whereBuilder);
		return this;
	}

	public Class<?> getEntityType() {
		return entityType;
	}

	/** The WHERE condition with ? for each value, or null for all rows. */
	public String getWhereSql() {
		return where == null ? null : where.getSql();
	}

	/** The values for the ?s of getWhereSql(), in order. */
	public List<Object> getWhereArgs() {
		return where == null ? Collections.<Object>emptyList() : where.getArgs();
	}
}
