// Stand-in for the host platform's com.intellij.ide.projectView.impl.nodes.AbstractPsiBasedNode.
package com.intellij.ide.projectView.impl.nodes;

public class AbstractPsiBasedNode<T> {
}
