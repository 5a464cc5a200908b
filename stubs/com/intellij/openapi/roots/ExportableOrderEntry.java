// Stand-in for the host platform's com.intellij.openapi.roots.ExportableOrderEntry.
package com.intellij.openapi.roots;

public interface ExportableOrderEntry extends OrderEntry {
  boolean isExported();

  DependencyScope getScope();

  void setScope(DependencyScope scope);

  void setExported(boolean value);
}
