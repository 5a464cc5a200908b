// Stand-in for the host platform's com.intellij.ide.util.projectWizard.EmptyModuleBuilder.
package com.intellij.ide.util.projectWizard;

import com.intellij.openapi.module.ModuleType;

/** A builder of a module with nothing in it but its content folder. */
public class EmptyModuleBuilder extends ModuleBuilder {
  private final ModuleType myModuleType;

  public EmptyModuleBuilder() {
    // The type is null here; the platform's empty builder has the empty module type.
    this(null);
  }

  public EmptyModuleBuilder(ModuleType moduleType) {
    myModuleType = moduleType;
  }

  @Override
  public ModuleType getModuleType() {
    return myModuleType;
  }
}
