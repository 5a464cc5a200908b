// Stand-in for the host platform's com.intellij.openapi.projectRoots.SdkAdditionalData.
package com.intellij.openapi.projectRoots;

/** Data that an SDK type keeps with each of its SDKs. */
public interface SdkAdditionalData {
}
