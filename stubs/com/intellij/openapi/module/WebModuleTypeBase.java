// Stand-in for the host platform's com.intellij.openapi.module.WebModuleTypeBase.
package com.intellij.openapi.module;

import com.intellij.ide.util.projectWizard.ModuleBuilder;

import javax.swing.Icon;

/** The web module type, registered under the id "WEB_MODULE". */
public abstract class WebModuleTypeBase<T extends ModuleBuilder> extends ModuleType<T> {
  public static final String WEB_MODULE = "WEB_MODULE";

  protected WebModuleTypeBase() {
    super(WEB_MODULE);
  }

  public static ModuleType<?> getInstance() {
    return ModuleTypeManager.getInstance().findByID(WEB_MODULE);
  }

  @Override
  public String getName() {
    return "Web Module";
  }

  @Override
  public String getDescription() {
    return "Web module";
  }

  @Override
  public Icon getNodeIcon(boolean isOpened) {
    // No icon here; IntelliJ returns one.
    return null;
  }
}
