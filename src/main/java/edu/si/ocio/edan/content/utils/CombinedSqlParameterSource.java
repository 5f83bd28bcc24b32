/*
 * Answers Spring's named-parameter lookups from values added through addValue first and from the
 * wrapped bean's properties otherwise. Every lookup method routes through sourceOf, so a name
 * added here overrides a bean property of the same name for its value, SQL type and type name
 * alike.
 */
package edu.si.ocio.edan.content.utils;

import org.springframework.jdbc.core.namedparam.BeanPropertySqlParameterSource;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;

/**
 * Named SQL parameters from a bean's properties, with values added by name taking precedence.
 */
public class CombinedSqlParameterSource implements SqlParameterSource {

	private final MapSqlParameterSource values = new MapSqlParameterSource();
	private final BeanPropertySqlParameterSource bean;

	public CombinedSqlParameterSource(Object bean) {
		this.bean = new BeanPropertySqlParameterSource(bean);
	}

	/**
	 * Returns this so calls can be chained; adding the same name twice keeps the later value.
	 */
	public CombinedSqlParameterSource addValue(String name, Object value) {
		values.addValue(name, value);
		return this;
	}

	/**
	 * Example: with a bean whose id is "a" and addValue("id", "b"), getValue("id") gives "b" while
	 * getValue("url") still comes from the bean.
	 */
	private SqlParameterSource sourceOf(String name) {
		return values.hasValue(name) ? values : bean;
	}

	public boolean hasValue(String name) {
		return sourceOf(name).hasValue(name);
	}

	public Object getValue(String name) {
		return sourceOf(name).getValue(name);
	}

	public int getSqlType(String name) {
		return sourceOf(name).getSqlType(name);
	}

	public String getTypeName(String name) {
		return sourceOf(name).getTypeName(name);
	}
}
