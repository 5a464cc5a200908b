// Stand-in for the host platform's com.intellij.openapi.projectRoots.JavaSdk.
package com.intellij.openapi.projectRoots;

public class JavaSdk {
}
