/*
 * Extension point through which each framework integration supplies its own rerun-failed-tests
 * action. The static createAction picks the first registered provider that claims the given
 * framework and asks it to build the action for the console.
 */
package org.jetbrains.plugins.ruby.testing;

import com.intellij.execution.testframework.actions.AbstractRerunFailedTestsAction;
import com.intellij.execution.ui.ExecutionConsole;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.ui.ComponentContainer;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface RubyRerunFailedTestsProvider {

  ExtensionPointName<RubyRerunFailedTestsProvider> EP_NAME = ExtensionPointName.create("org.jetbrains.plugins.ruby.rerunFailedTestsActionProvider");

  boolean isOfFramework(@NotNull SupportedTestFramework framework);

  @NotNull
  RubyRerunFailedTestsAction createAction(@NotNull ComponentContainer console);

  @Nullable
  static AbstractRerunFailedTestsAction createAction(@NotNull ExecutionConsole console, @NotNull SupportedTestFramework framework) {
    // Registration order decides the winner when several providers match; returns null when none
    // does.
    return Arrays.stream(EP_NAME.getExtensions())
      .filter(it -> it.isOfFramework(framework))
      .findFirst()
      .map(it -> it.createAction(console))
      .orElse(null);
  }
}
