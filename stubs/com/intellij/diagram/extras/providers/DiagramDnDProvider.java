// Stand-in for the Diagrams plug-in: com.intellij.diagram.extras.providers.DiagramDnDProvider.
package com.intellij.diagram.extras.providers;

import com.intellij.openapi.project.Project;

/** Takes objects dropped on a diagram as its elements. */
public interface DiagramDnDProvider<T> {
  boolean isAcceptedForDnD(Object obj, Project project);

  T[] wrapToModelObject(Object obj, Project project);
}
