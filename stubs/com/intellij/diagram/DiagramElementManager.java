// Stand-in for the Diagrams plug-in: com.intellij.diagram.DiagramElementManager.
package com.intellij.diagram;

public class DiagramElementManager<T> {
}
