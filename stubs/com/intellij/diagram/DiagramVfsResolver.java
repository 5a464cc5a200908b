// Stand-in for the Diagrams plug-in: com.intellij.diagram.DiagramVfsResolver.
package com.intellij.diagram;

import com.intellij.openapi.project.Project;

/** Names elements so that a saved diagram can find them again. */
public interface DiagramVfsResolver<T> {
  String getQualifiedName(T element);

  T resolveElementByFQN(String fqn, Project project);
}
