// Stand-in for the host platform's com.intellij.openapi.projectRoots.impl.MockSdk.
package com.intellij.openapi.projectRoots.impl;

import com.intellij.openapi.projectRoots.SdkTypeId;

/** An SDK made in code rather than found on disk. */
public class MockSdk extends ProjectJdkImpl {
  public MockSdk(String name, String homePath, String versionString, SdkTypeId sdkType) {
    super(name, sdkType, homePath, versionString);
  }
}
