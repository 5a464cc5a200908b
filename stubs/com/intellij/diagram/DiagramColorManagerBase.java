// Stand-in for the Diagrams plug-in: com.intellij.diagram.DiagramColorManagerBase.
package com.intellij.diagram;

public class DiagramColorManagerBase {
}
