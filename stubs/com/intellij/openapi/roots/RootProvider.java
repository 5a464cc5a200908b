// Stand-in for the host platform's com.intellij.openapi.roots.RootProvider.
package com.intellij.openapi.roots;

import com.intellij.openapi.vfs.VirtualFile;

/**
 * Unlike the platform's interface, this takes no listeners for root changes.
 */
public interface RootProvider {
  String[] getUrls(OrderRootType rootType);

  VirtualFile[] getFiles(OrderRootType rootType);
}
