// Stand-in for the host platform's com.intellij.psi.tree.IElementType.
package com.intellij.psi.tree;

public class IElementType {
}
