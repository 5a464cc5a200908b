// Stand-in for the host platform's com.intellij.openapi.project.ModuleListener.
package com.intellij.openapi.project;

import com.intellij.openapi.module.Module;
import com.intellij.util.messages.Topic;

import java.util.EventListener;
import java.util.List;

public interface ModuleListener extends EventListener {
  Topic<ModuleListener> TOPIC = new Topic<>("modules added or removed from project", ModuleListener.class);

  default void moduleAdded(Project project, Module module) {
  }

  default void beforeModuleRemoved(Project project, Module module) {
  }

  default void moduleRemoved(Project project, Module module) {
  }

  default void modulesRenamed(Project project, List<? extends Module> modules, com.intellij.util.Function<? super Module, String> oldNameProvider) {
  }
}
