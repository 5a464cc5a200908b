// Stand-in for the host platform's com.intellij.openapi.roots.LibraryOrderEntry.
package com.intellij.openapi.roots;

import com.intellij.openapi.roots.libraries.Library;

public interface LibraryOrderEntry extends ExportableOrderEntry {
  Library getLibrary();

  String getLibraryName();

  String getLibraryLevel();

  boolean isModuleLevel();

  com.intellij.openapi.vfs.VirtualFile[] getRootFiles(OrderRootType type);

  String[] getRootUrls(OrderRootType type);

}
