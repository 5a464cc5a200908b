/*
 * Exposes the Ruby module type registered under the ID RUBY_MODULE and builds empty modules that
 * report that type.
 */
package org.jetbrains.plugins.ruby.ruby.module;

import com.intellij.ide.util.projectWizard.EmptyModuleBuilder;
import com.intellij.openapi.module.ModuleType;
import com.intellij.openapi.module.ModuleTypeManager;

import org.jetbrains.annotations.NotNull;

public class PlatformRubyModuleType extends RubyModuleTypeBase<EmptyModuleBuilder> {
  @NotNull
  public static PlatformRubyModuleType getInstance() {
    // Looks the type up by its registered ID instead of constructing it, so callers share the
    // instance the ModuleTypeManager holds; the cast throws if that ID maps to another type.
    return (PlatformRubyModuleType)ModuleTypeManager.getInstance().findByID("RUBY_MODULE");
  }

  @Override
  @NotNull
  public EmptyModuleBuilder createModuleBuilder() {
    // The anonymous builder reports the registered type through getInstance, so modules it creates
    // get the Ruby type.
    return new EmptyModuleBuilder() {
      @Override
      public ModuleType getModuleType() {
        return PlatformRubyModuleType.getInstance();
      }
    };
  }
}
