// Stand-in for the host platform's com.intellij.util.containers.hash.LinkedHashMap.
package com.intellij.util.containers.hash;

public class LinkedHashMap<T, U> {
}
