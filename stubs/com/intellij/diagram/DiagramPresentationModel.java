// Stand-in for the Diagrams plug-in: com.intellij.diagram.DiagramPresentationModel.
package com.intellij.diagram;

/** The shown form of a diagram's data model; the stand-in shows no diagrams. */
public class DiagramPresentationModel {
}
