// Stand-in for the host platform's com.intellij.openapi.projectRoots.impl.MockSdk.
package com.intellij.openapi.projectRoots.impl;

import com.intellij.openapi.projectRoots.SdkTypeId;
import com.intellij.openapi.roots.OrderRootType;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.containers.MultiMap;

/** An SDK made in code rather than found on disk. */
public class MockSdk extends ProjectJdkImpl {
  public MockSdk(String name, String homePath, String versionString, SdkTypeId sdkType) {
    super(name, sdkType, homePath, versionString);
  }

  /** An SDK with the given roots by root type. */
  public MockSdk(String name, String homePath, String versionString, MultiMap<OrderRootType, VirtualFile> roots, SdkTypeId sdkType) {
    super(name, sdkType, homePath, versionString);
    for (OrderRootType type : roots.keySet()) {
      for (VirtualFile root : roots.get(type)) urls(type).add(root.getUrl());
    }
  }

  @Override
  public MockSdk clone() {
    MockSdk copy = new MockSdk(getName(), getHomePath(), getVersionString(), getSdkType());
    copyTo(copy);
    return copy;
  }
}
