/*
 * Ties the shared rerun-failed-tests support to Cucumber: it claims only the CUCUMBER framework
 * and supplies a Cucumber-specific rerun action bound to the given console.
 */
package org.jetbrains.plugins.ruby.cucumber.run;

import com.intellij.openapi.ui.ComponentContainer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.testing.RubyRerunFailedTestsAction;
import org.jetbrains.plugins.ruby.testing.RubyRerunFailedTestsProvider;
import org.jetbrains.plugins.ruby.testing.SupportedTestFramework;

public class CucumberRerunFailedTestsProvider implements RubyRerunFailedTestsProvider {
  @Override
  public boolean isOfFramework(@NotNull SupportedTestFramework framework) {
    // Calling equals on the constant keeps a null framework answering false instead of throwing.
    return SupportedTestFramework.CUCUMBER.equals(framework);
  }

  @NotNull
  @Override
  public RubyRerunFailedTestsAction createAction(@NotNull ComponentContainer console) {
    return new CucumberRerunFailedTestsAction(console);
  }
}
