// Stand-in for the host platform's com.intellij.util.containers.LinkedMultiMap.
package com.intellij.util.containers;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/** A multi-map that keeps its keys in the order they were added. */
public class LinkedMultiMap<K, V> extends MultiMap<K, V> {
  public LinkedMultiMap() {
    super(new LinkedHashMap<>(), ArrayList::new);
  }
}
