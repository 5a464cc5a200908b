// Stand-in for the host platform's com.intellij.util.ProcessingContext.
package com.intellij.util;

import com.intellij.openapi.util.Key;

import java.util.HashMap;
import java.util.Map;

/** Values shared between the steps of one matching or completion run. */
public class ProcessingContext {
  private final Map<Object, Object> myMap = new HashMap<>();

  public ProcessingContext() {
  }

  public ProcessingContext(Map<Object, Object> sharedContext) {
    myMap.putAll(sharedContext);
  }

  @SuppressWarnings("unchecked")
  public <T> T get(Key<T> key) {
    return (T)myMap.get(key);
  }

  public Object get(Object key) {
    return myMap.get(key);
  }

  public <T> void put(Key<T> key, T value) {
    myMap.put(key, value);
  }

  public void put(Object key, Object value) {
    myMap.put(key, value);
  }
}
