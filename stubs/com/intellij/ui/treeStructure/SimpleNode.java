// Stand-in for the host platform's com.intellij.ui.treeStructure.SimpleNode.
package com.intellij.ui.treeStructure;

public class SimpleNode {
}
