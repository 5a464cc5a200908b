// Stand-in for the host platform's com.intellij.util.containers.BidirectionalMap.
package com.intellij.util.containers;

public class BidirectionalMap<T, U> {
}
