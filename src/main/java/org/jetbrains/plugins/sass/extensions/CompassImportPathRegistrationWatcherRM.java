/*
 * Module service that watches Compass import-path registration, with configs read by
 * `CompassConfigParserRM`, the Ruby-interpreting parser.
 */
package org.jetbrains.plugins.sass.extensions;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleServiceManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.sass.extensions.compass.CompassImportPathRegistrationWatcher;

public class CompassImportPathRegistrationWatcherRM extends CompassImportPathRegistrationWatcher {
  public CompassImportPathRegistrationWatcherRM(@NotNull Module module) {
    super(module, new CompassConfigParserRM());
  }

  /**
   * Returns null when the module has no instance of this service registered.
   */
  @Nullable
  public static CompassImportPathRegistrationWatcherRM getInstance(Module module) {
    return ModuleServiceManager.getService(module, CompassImportPathRegistrationWatcherRM.class);
  }
}
