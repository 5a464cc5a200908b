// Stand-in for the host platform's com.intellij.ProjectTopics.
package com.intellij;

import com.intellij.openapi.project.ModuleListener;
import com.intellij.openapi.roots.ModuleRootListener;
import com.intellij.util.messages.Topic;

/** The project message bus topics: changes of the project's roots and of its modules. */
public final class ProjectTopics {
  public static final Topic<ModuleRootListener> PROJECT_ROOTS = ModuleRootListener.TOPIC;
  public static final Topic<ModuleListener> MODULES = ModuleListener.TOPIC;

  private ProjectTopics() {
  }
}
