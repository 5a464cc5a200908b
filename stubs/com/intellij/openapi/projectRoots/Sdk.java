// Stand-in for the host platform's com.intellij.openapi.projectRoots.Sdk.
package com.intellij.openapi.projectRoots;

import com.intellij.openapi.roots.RootProvider;
import com.intellij.openapi.util.UserDataHolder;
import com.intellij.openapi.vfs.VirtualFile;

/** An SDK: a named home folder of some SDK type, with its version, class roots and additional data. */
public interface Sdk extends UserDataHolder {
  SdkTypeId getSdkType();

  String getName();

  String getVersionString();

  String getHomePath();

  VirtualFile getHomeDirectory();

  RootProvider getRootProvider();

  SdkModificator getSdkModificator();

  SdkAdditionalData getSdkAdditionalData();

  Object clone() throws CloneNotSupportedException;
}
