// Stand-in for the host platform's com.intellij.util.containers.SmartHashSet.
package com.intellij.util.containers;

import java.util.HashSet;

/** A hash set meant for few elements. */
public class SmartHashSet<T> extends HashSet<T> {
}
