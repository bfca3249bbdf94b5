/* Stand-in for the extension host API type CaseInsensitiveMultiMap: only the members this project calls, written from its callers. */
package org.mule.runtime.http.api.domain;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.mule.runtime.api.util.MultiMap;

/**
 * A {@link MultiMap} of strings whose keys match regardless of case; the first spelling of a key is kept.
 */
public class CaseInsensitiveMultiMap extends MultiMap<String, String> {

  public CaseInsensitiveMultiMap() {
    super();
  }

  public CaseInsensitiveMultiMap(Map<String, String> values) {
    super();
    putAll(values);
  }

  private Object keyOf(Object key) {
    if (key instanceof String) {
      for (String existing : paramsMap.keySet()) {
        if (existing.toLowerCase(Locale.ROOT).equals(((String) key).toLowerCase(Locale.ROOT))) {
          return existing;
        }
      }
    }
    return key;
  }

  @Override
  public boolean containsKey(Object key) {
    return super.containsKey(keyOf(key));
  }

  @Override
  public String get(Object key) {
    return super.get(keyOf(key));
  }

  @Override
  public List<String> getAll(String key) {
    return super.getAll((String) keyOf(key));
  }

  @Override
  public String put(String key, String value) {
    return super.put((String) keyOf(key), value);
  }

  @Override
  public String remove(Object key) {
    return super.remove(keyOf(key));
  }
}
