// Stand-in for the host platform's com.intellij.openapi.projectRoots.JavaSdkType.
package com.intellij.openapi.projectRoots;

public class JavaSdkType {
}
