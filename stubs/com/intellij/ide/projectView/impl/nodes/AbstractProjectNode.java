// Stand-in for the host platform's com.intellij.ide.projectView.impl.nodes.AbstractProjectNode.
package com.intellij.ide.projectView.impl.nodes;

public class AbstractProjectNode {
}
