// Stand-in for the Diagrams plug-in: com.intellij.diagram.DiagramColorManagerBase.
package com.intellij.diagram;

/** The base colours. */
public class DiagramColorManagerBase extends DiagramColorManager {
}
