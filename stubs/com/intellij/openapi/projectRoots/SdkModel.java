// Stand-in for the host platform's com.intellij.openapi.projectRoots.SdkModel.
package com.intellij.openapi.projectRoots;

import java.util.EventListener;

/** The SDKs being edited in the settings: the stand-in edits the SDK table itself. */
public interface SdkModel {
  Sdk[] getSdks();

  Sdk findSdk(String sdkName);

  void addListener(Listener listener);

  void removeListener(Listener listener);

  interface Listener extends EventListener {
    default void sdkAdded(Sdk sdk) {
    }

    default void beforeSdkRemove(Sdk sdk) {
    }

    default void sdkChanged(Sdk sdk, String previousName) {
    }

    default void sdkHomeSelected(Sdk sdk, String newSdkHome) {
    }
  }
}
