// Stand-in for the Diagrams plug-in: com.intellij.diagram.BaseDiagramProvider.
package com.intellij.diagram;

public class BaseDiagramProvider<T> {
}
