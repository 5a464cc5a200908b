// Stand-in for the host platform's com.intellij.openapi.module.ModuleTypeManager.
package com.intellij.openapi.module;

import com.intellij.openapi.module.impl.ModuleTypeManagerImpl;

public abstract class ModuleTypeManager {
  public static ModuleTypeManager getInstance() {
    return ModuleTypeManagerImpl.INSTANCE;
  }

  public abstract void registerModuleType(ModuleType<?> type);

  public abstract ModuleType<?>[] getRegisteredTypes();

  public abstract ModuleType<?> findByID(String moduleTypeId);

  public abstract ModuleType<?> getDefaultModuleType();
}
