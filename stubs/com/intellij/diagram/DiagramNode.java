// Stand-in for the Diagrams plug-in: com.intellij.diagram.DiagramNode.
package com.intellij.diagram;

public class DiagramNode<T> {
}
