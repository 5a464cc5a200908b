// Stand-in for the Diagrams plug-in: com.intellij.diagram.DiagramRelationshipInfoAdapter.
package com.intellij.diagram;

public class DiagramRelationshipInfoAdapter {
}
