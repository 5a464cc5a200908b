// Stand-in for the host platform's com.intellij.openapi.projectRoots.SdkModel.
package com.intellij.openapi.projectRoots;

public class SdkModel {
}
