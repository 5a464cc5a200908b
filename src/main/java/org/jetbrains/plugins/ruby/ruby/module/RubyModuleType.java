package org.jetbrains.plugins.ruby.ruby.module;

import com.intellij.openapi.module.ModuleType;
import com.intellij.openapi.module.ModuleTypeManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.module.wizard.RubyModuleBuilder;

/**
 * The Ruby module type whose builder sets up a Ruby module with its interpreter (the wizard's
 * module type); registered under the RUBY_MODULE id.
 */
public class RubyModuleType extends RubyModuleTypeBase<RubyModuleBuilder> {
  @NotNull
  public static ModuleType<?> getInstance() {
    // The type is looked up by id, so it is the instance registered under RUBY_MODULE and not a
    // new one.
    return ModuleTypeManager.getInstance().findByID(RUBY_MODULE);
  }

  @Override
  @NotNull
  public RubyModuleBuilder createModuleBuilder() {
    return new RubyModuleBuilder();
  }
}
