/*
 * Wraps a map with object values so callers read it as strings, converting each value with
 * toString on every access instead of copying. Changes to the wrapped map show through.
 */
package com.fyber.utils;

import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * A live, read-only view of a map whose values are shown as strings (null stays null).
 */
public class StringViewMap extends AbstractMap<String, String> {

	private final Map<String, Object> map;

	public StringViewMap(Map<String, Object> map) {
		this.map = map;
	}

	@Override
	public String get(Object key) {
		// An absent key and a key mapped to null both give null; containsKey tells them apart.
		return asString(map.get(key));
	}

	@Override
	public boolean containsKey(Object key) {
		return map.containsKey(key);
	}

	@Override
	public Set<Entry<String, String>> entrySet() {
		return new AbstractSet<Entry<String, String>>() {
			@Override
			public Iterator<Entry<String, String>> iterator() {
				final Iterator<Entry<String, Object>> entries = map.entrySet().iterator();
				return new Iterator<Entry<String, String>>() {
					@Override
					public boolean hasNext() {
						return entries.hasNext();
					}

					@Override
					public Entry<String, String> next() {
						Entry<String, Object> entry = entries.next();
						// Entries are immutable snapshots, and the iterator has no remove, so
						// nothing read through the view can change the wrapped map.
						return new SimpleImmutableEntry<>(entry.getKey(), asString(entry.getValue()));
					}
				};
			}

			@Override
			public int size() {
				return map.size();
			}
		};
	}

	private static String asString(Object value) {
		return value == null ? null : value.toString();
	}
}
