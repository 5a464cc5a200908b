// Stand-in for the Diagrams plug-in: com.intellij.diagram.DiagramPresentationModel.
package com.intellij.diagram;

public class DiagramPresentationModel {
}
