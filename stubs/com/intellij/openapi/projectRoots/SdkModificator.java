// Stand-in for the host platform's com.intellij.openapi.projectRoots.SdkModificator.
package com.intellij.openapi.projectRoots;

import com.intellij.openapi.roots.OrderRootType;
import com.intellij.openapi.vfs.VirtualFile;

/** A copy of an SDK's settings; commitChanges writes them back to the SDK. */
public interface SdkModificator {
  String getName();

  void setName(String name);

  String getHomePath();

  void setHomePath(String path);

  String getVersionString();

  void setVersionString(String versionString);

  SdkAdditionalData getSdkAdditionalData();

  void setSdkAdditionalData(SdkAdditionalData data);

  VirtualFile[] getRoots(OrderRootType rootType);

  void addRoot(VirtualFile root, OrderRootType rootType);

  void addRoot(String url, OrderRootType rootType);

  void removeRoot(VirtualFile root, OrderRootType rootType);

  void removeRoots(OrderRootType rootType);

  void removeAllRoots();

  void commitChanges();

  boolean isWritable();
}
