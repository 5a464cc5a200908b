// Stand-in for the host platform's com.intellij.psi.impl.source.tree.LazyParseableElement.
package com.intellij.psi.impl.source.tree;

public class LazyParseableElement {
}
