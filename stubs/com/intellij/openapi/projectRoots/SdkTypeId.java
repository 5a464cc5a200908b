// Stand-in for the host platform's com.intellij.openapi.projectRoots.SdkTypeId.
package com.intellij.openapi.projectRoots;

import org.jdom.Element;

public interface SdkTypeId {
  String getName();

  String getVersionString(Sdk sdk);

  void saveAdditionalData(SdkAdditionalData additionalData, Element additional);

  SdkAdditionalData loadAdditionalData(Sdk currentSdk, Element additional);

  default boolean isLocalSdk(Sdk sdk) {
    return true;
  }
}
