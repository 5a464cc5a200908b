// Stand-in for the host platform's com.intellij.openapi.projectRoots.SdkAdditionalData.
package com.intellij.openapi.projectRoots;

public class SdkAdditionalData {
}
