/*
 * Supplies JRubyStacktraceFilter to consoles. The default filter has no working directory, and a
 * filter with a working directory is created only when the run uses a JRuby or Java SDK.
 */
package org.jetbrains.plugins.ruby.ruby.run;

import com.intellij.execution.filters.ConsoleFilterProvider;
import com.intellij.execution.filters.Filter;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.JavaSdk;
import com.intellij.openapi.projectRoots.Sdk;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.sdk.jruby.JRubySdkUtil;

public class JRubyStacktraceFilterProvider implements ConsoleFilterProvider, RubyConsoleFilterProvider {
  @NotNull
  public Filter[] getDefaultFilters(@NotNull Project project) {
    // No working directory here, so "./" paths in traces get no link from this filter.
    Filter[] filters = {new JRubyStacktraceFilter(project)};
    return filters;
  }

  @Override
  @Nullable
  public Filter createFilter(@NotNull final Project project, @Nullable String workingDirectory, @Nullable Sdk sdk) {
    boolean jRubyMode = JRubySdkUtil.isJRubySDK(sdk) || (sdk != null && sdk.getSdkType() instanceof JavaSdk);
    // Other SDK types get null, meaning no filter.
    return jRubyMode ? new JRubyStacktraceFilter(project, workingDirectory) : null;
  }
}
