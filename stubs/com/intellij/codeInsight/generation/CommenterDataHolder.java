// Stand-in for the host platform's com.intellij.codeInsight.generation.CommenterDataHolder.
package com.intellij.codeInsight.generation;

import java.util.HashMap;
import java.util.Map;

/** The state a self-managing commenter keeps for one commenting action. */
public abstract class CommenterDataHolder {
  private final Map<Object, Object> myData = new HashMap<>();

  public Object getData(Object key) {
    return myData.get(key);
  }

  public void putData(Object key, Object value) {
    myData.put(key, value);
  }
}
