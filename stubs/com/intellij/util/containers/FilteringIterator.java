// Stand-in for the host platform's com.intellij.util.containers.FilteringIterator.
package com.intellij.util.containers;

public class FilteringIterator {
}
