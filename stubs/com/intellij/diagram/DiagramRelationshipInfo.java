// Stand-in for the Diagrams plug-in: com.intellij.diagram.DiagramRelationshipInfo.
package com.intellij.diagram;

public class DiagramRelationshipInfo {
}
