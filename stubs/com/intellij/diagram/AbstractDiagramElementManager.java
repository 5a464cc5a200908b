// Stand-in for the Diagrams plug-in: com.intellij.diagram.AbstractDiagramElementManager.
package com.intellij.diagram;

public class AbstractDiagramElementManager<T> {
}
