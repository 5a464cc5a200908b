// Stand-in for the host platform's com.intellij.openapi.module.ModuleServiceManager.
package com.intellij.openapi.module;

public class ModuleServiceManager {
  public static <T> T getService(Module module, Class<T> serviceClass) {
    return module.getService(serviceClass);
  }
}
