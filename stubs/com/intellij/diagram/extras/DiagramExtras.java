// Stand-in for the Diagrams plug-in: com.intellij.diagram.extras.DiagramExtras.
package com.intellij.diagram.extras;

public class DiagramExtras<T> {
}
