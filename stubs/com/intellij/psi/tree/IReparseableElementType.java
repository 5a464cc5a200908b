// Stand-in for the host platform's com.intellij.psi.tree.IReparseableElementType.
package com.intellij.psi.tree;

public class IReparseableElementType {
}
