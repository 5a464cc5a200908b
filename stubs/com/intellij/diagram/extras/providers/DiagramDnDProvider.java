// Stand-in for the Diagrams plug-in: com.intellij.diagram.extras.providers.DiagramDnDProvider.
package com.intellij.diagram.extras.providers;

public interface DiagramDnDProvider<T> {
}
