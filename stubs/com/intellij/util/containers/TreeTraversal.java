// Stand-in for the host platform's com.intellij.util.containers.TreeTraversal.
package com.intellij.util.containers;

public class TreeTraversal {
}
