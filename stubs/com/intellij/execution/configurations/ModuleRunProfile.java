// Stand-in for the host platform's com.intellij.execution.configurations.ModuleRunProfile.
package com.intellij.execution.configurations;

import com.intellij.openapi.module.Module;

/** A run profile that runs within modules. */
public interface ModuleRunProfile extends RunProfile {
  default Module[] getModules() {
    return new Module[0];
  }
}
