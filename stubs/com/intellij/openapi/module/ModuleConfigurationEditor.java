// Stand-in for the host platform's com.intellij.openapi.module.ModuleConfigurationEditor.
package com.intellij.openapi.module;

import com.intellij.openapi.options.Configurable;

/** A tab of a module's settings. */
public interface ModuleConfigurationEditor extends Configurable {
  ModuleConfigurationEditor[] EMPTY = new ModuleConfigurationEditor[0];

  default void saveData() {
  }

  default void moduleStateChanged() {
  }
}
