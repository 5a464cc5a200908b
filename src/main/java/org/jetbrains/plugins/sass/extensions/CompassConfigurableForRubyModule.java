/*
 * A Compass settings page for Ruby modules that passes the module, the extension and the mode flag
 * unchanged to CompassConfigurable and only changes the display name.
 */
package org.jetbrains.plugins.sass.extensions;

import com.intellij.openapi.module.Module;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.sass.extensions.compass.CompassConfigurable;
import org.jetbrains.plugins.sass.extensions.compass.CompassSassExtension;

/**
 * The Compass settings page of a Ruby module.
 */
public class CompassConfigurableForRubyModule extends CompassConfigurable {
  public CompassConfigurableForRubyModule(@NotNull Module module, @NotNull CompassSassExtension extension, boolean fullMode) {
    super(module, extension, fullMode);
  }

  @Override
  public String getDisplayName() {
    return "Compass (Ruby module)";
  }
}
