// Stand-in for the host platform's com.intellij.openapi.projectRoots.SdkType.
package com.intellij.openapi.projectRoots;

public class SdkType {
}
