// Stand-in for the Diagrams plug-in: com.intellij.diagram.DiagramEdge.
package com.intellij.diagram;

public class DiagramEdge<T> {
}
