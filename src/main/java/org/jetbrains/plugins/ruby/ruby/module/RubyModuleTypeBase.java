/*
 * Common base for the Ruby module type: it registers under the fixed id RUBY_MODULE and supplies
 * the localized name, the description and the tree icon shared by its subclasses.
 */
package org.jetbrains.plugins.ruby.ruby.module;

import com.intellij.ide.util.projectWizard.ModuleBuilder;
import com.intellij.openapi.module.ModuleType;

import icons.RubyIcons;

import javax.swing.Icon;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;

public abstract class RubyModuleTypeBase<T extends ModuleBuilder> extends ModuleType<T> {
  @NonNls public static final String RUBY_MODULE = "RUBY_MODULE";

  public RubyModuleTypeBase() {
    super(RUBY_MODULE);
  }

  @Override
  @NotNull
  public String getName() {
    return RBundle.message("module.ruby.title");
  }

  @Override
  @NotNull
  public String getDescription() {
    return RBundle.message("module.ruby.description");
  }

  @Override
  @NotNull
  public Icon getNodeIcon(final boolean isOpened) {
    // The same closed-module icon is returned whether the node is opened or not.
    return RubyIcons.Ruby.Ruby_module_closed;
  }

}
