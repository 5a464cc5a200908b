// Stand-in for the host platform's com.intellij.openapi.roots.ExportableOrderEntry.
package com.intellij.openapi.roots;

public interface ExportableOrderEntry extends OrderEntry {
  boolean isExported();

  DependencyScope getScope();
}
