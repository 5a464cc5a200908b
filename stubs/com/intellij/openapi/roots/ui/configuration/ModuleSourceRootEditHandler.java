// Stand-in for the host platform's com.intellij.openapi.roots.ui.configuration.ModuleSourceRootEditHandler.
package com.intellij.openapi.roots.ui.configuration;

import org.jetbrains.jps.model.module.JpsModuleSourceRootType;

import javax.swing.Icon;
import java.awt.Color;

/** How a kind of source root is shown and marked in the module settings. */
public abstract class ModuleSourceRootEditHandler<P> {
  private final JpsModuleSourceRootType<P> myRootType;

  protected ModuleSourceRootEditHandler(JpsModuleSourceRootType<P> rootType) {
    myRootType = rootType;
  }

  public final JpsModuleSourceRootType<P> getRootType() {
    return myRootType;
  }

  public abstract String getRootTypeName();

  public abstract Icon getRootIcon();

  public abstract String getRootsGroupTitle();

  public abstract Color getRootsGroupColor();
}
