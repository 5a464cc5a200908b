// Stand-in for the host platform's com.intellij.ui.treeStructure.SimpleTreeStructure.
package com.intellij.ui.treeStructure;

public class SimpleTreeStructure {
}
