// Stand-in for the host platform's com.intellij.ide.projectView.impl.nodes.AbstractModuleNode.
package com.intellij.ide.projectView.impl.nodes;

public class AbstractModuleNode {
}
