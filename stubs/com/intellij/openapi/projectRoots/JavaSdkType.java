// Stand-in for the host platform's com.intellij.openapi.projectRoots.JavaSdkType.
package com.intellij.openapi.projectRoots;

/** An SDK type whose SDKs have a java binary and tools. */
public interface JavaSdkType {
  String getBinPath(Sdk sdk);

  String getToolsPath(Sdk sdk);

  String getVMExecutablePath(Sdk sdk);
}
