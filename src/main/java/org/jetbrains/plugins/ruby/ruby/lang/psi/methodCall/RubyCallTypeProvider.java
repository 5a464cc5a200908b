package org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall;

import com.intellij.openapi.extensions.ExtensionPointName;

import org.jetbrains.annotations.NotNull;

/**
 * Registers the call types of a framework or library with the registry.
 */
public interface RubyCallTypeProvider {
  /**
   * Providers are registered under this extension point name and collected through it.
   */
  ExtensionPointName<RubyCallTypeProvider> EP_NAME = ExtensionPointName.create("org.jetbrains.plugins.ruby.rubyCallTypeProvider");

  /**
   * Each provider adds its own types. A command missing from every provider is UNKNOWN.
   */
  void registerCallTypes(@NotNull RubyCallTypeRegistry registry);
}
