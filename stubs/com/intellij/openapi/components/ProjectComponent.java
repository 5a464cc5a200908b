// Stand-in for the host platform's com.intellij.openapi.components.ProjectComponent.
package com.intellij.openapi.components;

/** A component created with its project; it is told when the project opens and closes. */
public interface ProjectComponent {
  default void projectOpened() {
  }

  default void projectClosed() {
  }

  default void initComponent() {
  }

  default void disposeComponent() {
  }

  default String getComponentName() {
    return getClass().getName();
  }
}
