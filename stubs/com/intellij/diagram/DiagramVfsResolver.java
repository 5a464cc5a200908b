// Stand-in for the Diagrams plug-in: com.intellij.diagram.DiagramVfsResolver.
package com.intellij.diagram;

public interface DiagramVfsResolver<T> {
}
