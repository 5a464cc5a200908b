// Stand-in for the Diagrams plug-in: com.intellij.diagram.presentation.DiagramState.
package com.intellij.diagram.presentation;

/** What a diagram shows at present, such as its enabled categories. */
public interface DiagramState {
  boolean isCategoryEnabled(com.intellij.diagram.DiagramCategory category);
}
