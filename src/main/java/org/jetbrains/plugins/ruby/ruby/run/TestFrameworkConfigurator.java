/*
 * An extension point for adding test reporter settings to the environment of a Ruby command; each
 * implementation writes into the given map and may throw ExecutionException to stop the run.
 */
package org.jetbrains.plugins.ruby.ruby.run;

import com.intellij.execution.ExecutionException;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.util.PathMappingSettings;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Puts what the test frameworks' reporters need into the environment of every Ruby command.
 */
public interface TestFrameworkConfigurator {
  /**
   * Implementations are looked up by this id, so it must match the id under which they are
   * registered in the plugin descriptor.
   */
  ExtensionPointName<TestFrameworkConfigurator> EP_NAME =
    ExtensionPointName.create("org.jetbrains.plugins.ruby.testFrameworkConfigurator");

  /**
   * envMap is filled in place. mappingSettings lets paths be translated between local and
   * interpreter-side form. module may be null.
   */
  void configureTestFrameworkSupport(@NotNull Sdk sdk,
                                     @NotNull PathMappingSettings mappingSettings,
                                     @NotNull Map<String, String> envMap,
                                     @Nullable Module module) throws ExecutionException;
}
