/*
 * Builds the debugger's console as a duplex view that pairs a plain text console with the Ruby
 * language console. Filters registered on the builder are attached to the wrapping duplex view.
 */
package org.jetbrains.plugins.ruby.console.debugger;

import com.intellij.execution.filters.Filter;
import com.intellij.execution.filters.TextConsoleBuilderFactory;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.console.RubyDebugDuplexConsoleView;
import org.jetbrains.plugins.ruby.ruby.debugger.impl.RubyDebugProcess;

public class RubyDuplexDebugConsoleBuilder extends RubyDebugConsoleBuilder {
  public RubyDuplexDebugConsoleBuilder(@NotNull final Project project, @NotNull final RubyDebugProcess debugProcess) {
    super(project, debugProcess);
  }

  @NotNull
  @Override
  public ConsoleView getConsole() {
    TextConsoleBuilderFactory factory = TextConsoleBuilderFactory.getInstance();
    // The text console comes from a new default builder for the project, and none of this
    // builder's filters are added to that inner builder.
    ConsoleView textConsole = factory.createBuilder(myProject).getConsole();
    RubyLanguageConsoleViewWithHistory rubyConsole = createRubyLanguageConsole(myProject, myDebugProcess);
    RubyDebugDuplexConsoleView console = new RubyDebugDuplexConsoleView(textConsole, rubyConsole);
    for (Filter filter : myFilters) {
        console.addMessageFilter(filter);
    }
    return console;
  }
}
