// Stand-in for the host platform's com.intellij.psi.tree.ILazyParseableElementType.
package com.intellij.psi.tree;

public class ILazyParseableElementType {
}
