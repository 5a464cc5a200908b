// Stand-in for the host platform's com.intellij.openapi.module.impl.ModuleTypeManagerImpl.
package com.intellij.openapi.module.impl;

import com.intellij.openapi.module.ModuleType;
import com.intellij.openapi.module.ModuleTypeManager;
import standin.Host;
import standin.PluginXml;

import java.util.LinkedHashMap;
import java.util.Map;

/** The module types registered in code and under com.intellij.moduleType in plugin.xml. */
public class ModuleTypeManagerImpl extends ModuleTypeManager {
  public static final ModuleTypeManagerImpl INSTANCE = new ModuleTypeManagerImpl();

  private final Map<String, ModuleType<?>> myTypes = new LinkedHashMap<>();
  private boolean myLoaded;

  private synchronized void load() {
    if (myLoaded) return;
    myLoaded = true;
    try {
      Host host = Host.get();
      for (PluginXml.Entry entry : host.entries("com.intellij.moduleType")) {
        Object type = host.instance(entry);
        if (type instanceof ModuleType) myTypes.putIfAbsent(((ModuleType<?>)type).getId(), (ModuleType<?>)type);
      }
    }
    catch (IllegalStateException e) {
      System.err.println("[WARN] Module types not read: " + e.getMessage());
    }
  }

  @Override
  public synchronized void registerModuleType(ModuleType<?> type) {
    load();
    myTypes.put(type.getId(), type);
  }

  @Override
  public synchronized ModuleType<?>[] getRegisteredTypes() {
    load();
    return myTypes.values().toArray(new ModuleType<?>[0]);
  }

  @Override
  public synchronized ModuleType<?> findByID(String moduleTypeId) {
    load();
    // An unknown id gives null in this stub, while the platform gives a placeholder type for that
    // id.
    return moduleTypeId == null ? null : myTypes.get(moduleTypeId);
  }

  @Override
  public synchronized ModuleType<?> getDefaultModuleType() {
    load();
    return myTypes.isEmpty() ? null : myTypes.values().iterator().next();
  }
}
