// Stand-in for the host platform's com.intellij.openapi.module.ModuleWithNameAlreadyExists.
package com.intellij.openapi.module;

public class ModuleWithNameAlreadyExists extends Exception {
  private final String myModuleName;

  public ModuleWithNameAlreadyExists(String message, String moduleName) {
    super(message);
    myModuleName = moduleName;
  }

  public String getModuleName() {
    return myModuleName;
  }
}
