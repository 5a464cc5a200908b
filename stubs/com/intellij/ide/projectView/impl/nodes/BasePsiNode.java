// Stand-in for the host platform's com.intellij.ide.projectView.impl.nodes.BasePsiNode.
package com.intellij.ide.projectView.impl.nodes;

public class BasePsiNode {
}
