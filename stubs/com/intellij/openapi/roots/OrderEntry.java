// Stand-in for the host platform's com.intellij.openapi.roots.OrderEntry.
package com.intellij.openapi.roots;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VirtualFile;

/** An entry of a module's dependencies: its SDK, its own sources, a library or another module. */
public interface OrderEntry {
  OrderEntry[] EMPTY_ARRAY = new OrderEntry[0];

  VirtualFile[] getFiles(OrderRootType type);

  String[] getUrls(OrderRootType rootType);

  String getPresentableName();

  boolean isValid();

  Module getOwnerModule();
}
