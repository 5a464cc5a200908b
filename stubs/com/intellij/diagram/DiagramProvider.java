// Stand-in for the Diagrams plug-in: com.intellij.diagram.DiagramProvider.
package com.intellij.diagram;

public class DiagramProvider<T> {
}
