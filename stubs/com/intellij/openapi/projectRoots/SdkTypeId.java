// Stand-in for the host platform's com.intellij.openapi.projectRoots.SdkTypeId.
package com.intellij.openapi.projectRoots;

public class SdkTypeId {
}
