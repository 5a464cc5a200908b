// Stand-in for the host platform's com.intellij.openapi.projectRoots.Sdk.
package com.intellij.openapi.projectRoots;

public class Sdk {
}
