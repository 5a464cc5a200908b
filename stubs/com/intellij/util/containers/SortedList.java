// Stand-in for the host platform's com.intellij.util.containers.SortedList.
package com.intellij.util.containers;

public class SortedList {
}
