// Stand-in for the Diagrams plug-in: com.intellij.diagram.DiagramEdgeBase.
package com.intellij.diagram;

public class DiagramEdgeBase<T> {
}
