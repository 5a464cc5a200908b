// Stand-in for the host platform's com.intellij.psi.impl.source.tree.CompositeElement.
package com.intellij.psi.impl.source.tree;

public class CompositeElement {
}
