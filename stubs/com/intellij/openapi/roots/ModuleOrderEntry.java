// Stand-in for the host platform's com.intellij.openapi.roots.ModuleOrderEntry.
package com.intellij.openapi.roots;

import com.intellij.openapi.module.Module;

public interface ModuleOrderEntry extends ExportableOrderEntry {
  Module getModule();

  String getModuleName();
}
