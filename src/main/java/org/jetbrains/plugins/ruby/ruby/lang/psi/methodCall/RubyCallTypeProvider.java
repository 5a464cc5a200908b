package org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall;

import com.intellij.openapi.extensions.ExtensionPointName;

import org.jetbrains.annotations.NotNull;

/**
 * Extension that adds call types (of a framework: Rails, Rake, RSpec, ...) to the registry.
 */
public interface RubyCallTypeProvider {
  ExtensionPointName<RubyCallTypeProvider> EP_NAME = ExtensionPointName.create("org.jetbrains.plugins.ruby.rubyCallTypeProvider");

  void registerCallTypes(@NotNull RubyCallTypeRegistry registry);
}
