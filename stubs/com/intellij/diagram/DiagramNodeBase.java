// Stand-in for the Diagrams plug-in: com.intellij.diagram.DiagramNodeBase.
package com.intellij.diagram;

public class DiagramNodeBase<T> {
}
