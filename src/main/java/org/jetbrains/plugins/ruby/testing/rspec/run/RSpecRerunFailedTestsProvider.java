/*
 * Registers RSpec's rerun-failed-tests support: it matches only the RSPEC framework and creates an
 * RSpecRerunFailedTestsAction for the given console container.
 */
package org.jetbrains.plugins.ruby.testing.rspec.run;

import com.intellij.openapi.ui.ComponentContainer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.testing.RubyRerunFailedTestsAction;
import org.jetbrains.plugins.ruby.testing.RubyRerunFailedTestsProvider;
import org.jetbrains.plugins.ruby.testing.SupportedTestFramework;

public class RSpecRerunFailedTestsProvider implements RubyRerunFailedTestsProvider {
    @Override
    public boolean isOfFramework(@NotNull SupportedTestFramework framework) {
        // Calling equals on the constant means a null framework simply does not match instead of
        // throwing.
        return SupportedTestFramework.RSPEC.equals(framework);
    }

    @Override
    @NotNull
    public RubyRerunFailedTestsAction createAction(@NotNull ComponentContainer console) {
        return new RSpecRerunFailedTestsAction(console);
    }
}
