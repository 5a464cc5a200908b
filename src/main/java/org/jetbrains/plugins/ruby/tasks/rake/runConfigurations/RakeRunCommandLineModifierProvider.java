package org.jetbrains.plugins.ruby.tasks.rake.runConfigurations;

import com.intellij.openapi.extensions.ExtensionPointName;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.testing.SupportedTestFramework;

/**
 * Extension that adjusts the environment of a rake run whose test frameworks report to the test
 * runner console.
 */
public interface RakeRunCommandLineModifierProvider {
  ExtensionPointName<RakeRunCommandLineModifierProvider> EXTENSION_POINT_NAME =
    ExtensionPointName.create("org.jetbrains.plugins.ruby.rakeRunCommandLineModifierProvider");

  /**
   * The list holds the test frameworks attached to the run. Implementations change envMap in place
   * rather than returning a new map.
   */
  void processCommandLine(@NotNull List<? extends SupportedTestFramework> attachedTestFrameworks, @NotNull Map<String, String> envMap);
}
