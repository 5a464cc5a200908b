/*
 * Extension point for plugins that add console output filters to Ruby runs. Each provider gets the
 * project, plus an optional module name and SDK, and may return null to add nothing.
 */
package org.jetbrains.plugins.ruby.ruby.run;

import com.intellij.execution.filters.Filter;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface RubyConsoleFilterProvider {
  ExtensionPointName<RubyConsoleFilterProvider> EP_NAME =
    ExtensionPointName.create("org.jetbrains.plugins.ruby.run.console.filter");

  @Nullable
  Filter createFilter(@NotNull final Project project, @Nullable final String moduleName, @Nullable Sdk sdk );
}
