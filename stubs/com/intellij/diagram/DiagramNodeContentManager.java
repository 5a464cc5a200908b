// Stand-in for the Diagrams plug-in: com.intellij.diagram.DiagramNodeContentManager.
package com.intellij.diagram;

public interface DiagramNodeContentManager {
}
