// Stand-in for the host platform's com.intellij.openapi.module.ModuleType.
package com.intellij.openapi.module;

import com.intellij.ide.util.projectWizard.ModuleBuilder;

import javax.swing.Icon;

/** A kind of module, known by its id. */
public abstract class ModuleType<T extends ModuleBuilder> {
  private final String myId;

  protected ModuleType(String id) {
    myId = id;
  }

  public final String getId() {
    return myId;
  }

  public abstract T createModuleBuilder();

  public abstract String getName();

  public abstract String getDescription();

  public Icon getIcon() {
    return getNodeIcon(false);
  }

  public abstract Icon getNodeIcon(boolean isOpened);

  /** The module's type: the one registered under the id in its "type" option, or the default type. */
  public static ModuleType<?> get(Module module) {
    ModuleTypeManager manager = ModuleTypeManager.getInstance();
    String id = module.getOptionValue("type");
    ModuleType<?> type = id == null ? null : manager.findByID(id);
    return type != null ? type : manager.getDefaultModuleType();
  }

  public static boolean is(Module module, ModuleType<?> type) {
    return type != null && type.getId().equals(module.getOptionValue("type"));
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof ModuleType && myId.equals(((ModuleType<?>)o).myId);
  }

  @Override
  public int hashCode() {
    return myId.hashCode();
  }

  @Override
  public String toString() {
    return myId;
  }
}
