/*
 * Module type manager that returns a new platform Ruby module type as the default and inherits
 * everything else.
 */
package org.jetbrains.plugins.ruby.module;

import com.intellij.openapi.module.ModuleType;
import com.intellij.openapi.module.impl.ModuleTypeManagerImpl;

import org.jetbrains.plugins.ruby.ruby.module.PlatformRubyModuleType;

final class RubyModuleTypeManager extends ModuleTypeManagerImpl {

  @Override
  public ModuleType<?> getDefaultModuleType() {
    return new PlatformRubyModuleType();
  }

}
