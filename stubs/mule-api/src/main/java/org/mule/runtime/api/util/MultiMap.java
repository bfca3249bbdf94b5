/* Stand-in for the extension host API type MultiMap: only the members this project calls, written from its callers. */
package org.mule.runtime.api.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A map whose keys can hold several values; {@link #get(Object)} returns the last one.
 */
public class MultiMap<K, V> implements Map<K, V>, Serializable {

  protected final Map<K, List<V>> paramsMap;

  public MultiMap() {
    this.paramsMap = new LinkedHashMap<>();
  }

  public MultiMap(Map<K, ? extends V> values) {
    this();
    putAll(values);
  }

  public static <K, V> MultiMap<K, V> emptyMultiMap() {
    return new MultiMap<>();
  }

  @Override
  public int size() {
    return paramsMap.size();
  }

  @Override
  public boolean isEmpty() {
    return paramsMap.isEmpty();
  }

  @Override
  public boolean containsKey(Object key) {
    return paramsMap.containsKey(key);
  }

  @Override
  public boolean containsValue(Object value) {
    return paramsMap.values().stream().anyMatch(l -> l.contains(value));
  }

  @Override
  public V get(Object key) {
    List<V> values = paramsMap.get(key);
    return values == null || values.isEmpty() ? null : values.get(values.size() - 1);
  }

  public List<V> getAll(K key) {
    List<V> values = paramsMap.get(key);
    return values == null ? Collections.emptyList() : Collections.unmodifiableList(values);
  }

  /**
   * Returns the value just added, unlike the java.util.Map contract, under which put returns the
   * value the key held before, or null.
   */
  @Override
  public V put(K key, V value) {
    paramsMap.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
    return value;
  }

  public void put(K key, Collection<V> values) {
    paramsMap.computeIfAbsent(key, k -> new ArrayList<>()).addAll(values);
  }

  @Override
  public V remove(Object key) {
    List<V> removed = paramsMap.remove(key);
    return removed == null || removed.isEmpty() ? null : removed.get(removed.size() - 1);
  }

  @Override
  public void putAll(Map<? extends K, ? extends V> m) {
    if (m instanceof MultiMap) {
      ((MultiMap<K, V>) m).entryList().forEach(e -> put(e.getKey(), e.getValue()));
    } else {
      m.forEach(this::put);
    }
  }

  @Override
  public void clear() {
    paramsMap.clear();
  }

  @Override
  public Set<K> keySet() {
    return paramsMap.keySet();
  }

  /**
   * A new list of every value of every key, not a view backed by the map as java.util.Map
   * describes.
   */
  @Override
  public Collection<V> values() {
    List<V> values = new ArrayList<>();
    paramsMap.values().forEach(values::addAll);
    return values;
  }

  /**
   * Builds a copy holding only the last value of each key, so changes to the returned set never
   * reach this map, unlike the backed view the java.util.Map contract describes.
   */
  @Override
  public Set<Entry<K, V>> entrySet() {
    Map<K, V> last = new LinkedHashMap<>();
    paramsMap.keySet().forEach(k -> last.put(k, get(k)));
    return last.entrySet();
  }

  /**
   * Every key-value pair, one entry per value.
   */
  public List<Entry<K, V>> entryList() {
    List<Entry<K, V>> entries = new ArrayList<>();
    paramsMap.forEach((k, l) -> l.forEach(v -> entries.add(new java.util.AbstractMap.SimpleEntry<>(k, v))));
    return entries;
  }

  public Map<K, List<V>> toListValuesMap() {
    return Collections.unmodifiableMap(paramsMap);
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof MultiMap && paramsMap.equals(((MultiMap<?, ?>) o).paramsMap);
  }

  @Override
  public int hashCode() {
    return paramsMap.hashCode();
  }

  @Override
  public String toString() {
    return paramsMap.toString();
  }

  /**
   * A {@link MultiMap} of strings.
   */
  public static class StringMultiMap extends MultiMap<String, String> {

    public StringMultiMap() {
      super();
    }

    public StringMultiMap(Map<String, String> values) {
      super(values);
    }
  }
}
