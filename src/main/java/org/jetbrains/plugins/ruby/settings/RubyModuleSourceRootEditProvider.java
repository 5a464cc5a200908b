/*
 * Lets other extensions contribute editors for Ruby-specific module source root kinds through a
 * named extension point, and collects the root types those contributions handle.
 */
package org.jetbrains.plugins.ruby.settings;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.roots.ui.configuration.ModuleSourceRootEditHandler;
import com.intellij.util.containers.ContainerUtil;

import java.util.List;

import org.jetbrains.jps.model.JpsDummyElement;
import org.jetbrains.jps.model.module.JpsModuleSourceRootType;

public abstract class RubyModuleSourceRootEditProvider extends ModuleSourceRootEditHandler<JpsDummyElement> {

  /**
   * Implementations must be registered under this extension point id to show up in
   * getRubySpecificSourceRoots.
   */
  public static final ExtensionPointName<RubyModuleSourceRootEditProvider> EP_NAME = ExtensionPointName.create("com.intellij.ruby.projectStructure.sourceRootEditHandler");

  protected RubyModuleSourceRootEditProvider(JpsModuleSourceRootType<JpsDummyElement> rootType) {
    super(rootType);
  }

  /**
   * Maps each registered provider to the root type it was constructed with, keeping the extension
   * list's order. With no registered providers the result is an empty array.
   */
  public static JpsModuleSourceRootType[] getRubySpecificSourceRoots() {
    List<RubyModuleSourceRootEditProvider> rubyModuleSourceRootEditProviders = EP_NAME.getExtensionList();
    return ContainerUtil.map2Array(rubyModuleSourceRootEditProviders, JpsModuleSourceRootType.class, handler -> handler.getRootType());
  }
}
