// Stand-in for the host platform's com.intellij.openapi.projectRoots.JavaSdk.
package com.intellij.openapi.projectRoots;

import java.io.File;

/** The Java SDK type: a home with bin/java. */
public class JavaSdk extends SdkType implements JavaSdkType {
  private static final JavaSdk ourInstance = new JavaSdk();

  protected JavaSdk() {
    super("JavaSDK");
  }

  public static JavaSdk getInstance() {
    return ourInstance;
  }

  @Override
  public String suggestHomePath() {
    return System.getProperty("java.home");
  }

  @Override
  public boolean isValidSdkHome(String path) {
    // Only a java launcher is needed here, unlike the platform, whose check also wants javac; a
    // bare JRE passes.
    return new File(path, "bin/java").isFile() || new File(path, "bin/java.exe").isFile();
  }

  @Override
  public String suggestSdkName(String currentSdkName, String sdkHome) {
    return new File(sdkHome).getName();
  }

  @Override
  public String getPresentableName() {
    return "Java SDK";
  }

  @Override
  public String getBinPath(Sdk sdk) {
    return sdk.getHomePath() + File.separator + "bin";
  }

  @Override
  public String getToolsPath(Sdk sdk) {
    return sdk.getHomePath() + File.separator + "lib" + File.separator + "tools.jar";
  }

  @Override
  public String getVMExecutablePath(Sdk sdk) {
    return getBinPath(sdk) + File.separator + "java";
  }
}
