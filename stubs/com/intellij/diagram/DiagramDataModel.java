// Stand-in for the Diagrams plug-in: com.intellij.diagram.DiagramDataModel.
package com.intellij.diagram;

public class DiagramDataModel<T> {
}
