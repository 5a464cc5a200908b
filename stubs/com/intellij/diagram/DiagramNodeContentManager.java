// Stand-in for the Diagrams plug-in: com.intellij.diagram.DiagramNodeContentManager.
package com.intellij.diagram;

import com.intellij.diagram.presentation.DiagramState;

/** Sorts a node's items into categories that can be shown or hidden. */
public interface DiagramNodeContentManager {
  DiagramCategory[] getContentCategories();

  boolean isInCategory(Object element, DiagramCategory category, DiagramState presentation);
}
