package com.drarara.xdi.designer.core.utils;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Typed option map built by chaining: {@code ParameterBuilder.create(K.class, V.class).set(k, v)}.
 * Keys keep their insertion order.
 */
public class ParameterBuilder<K, V> {

	private final Map<K, V> values = new LinkedHashMap<>();

	public static <K, V> ParameterBuilder<K, V> create(Class<K> keyType, Class<V> valueType) {
		return new ParameterBuilder<>();
	}

	public ParameterBuilder<K, V> set(K key, V value) {
		values.put(key, value);
		return this;
	}

	public V get(K key) {
		return values.get(key);
	}

	public Collection<K> geKeys() {
		return Collections.unmodifiableSet(values.keySet());
	}
}
