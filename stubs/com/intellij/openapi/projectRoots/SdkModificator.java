// Stand-in for the host platform's com.intellij.openapi.projectRoots.SdkModificator.
package com.intellij.openapi.projectRoots;

public class SdkModificator {
}
