/*
 * Builds the debugger's console. Each getConsole call creates a new Ruby language console for the
 * stored project and debug process, then attaches every filter registered so far through
 * addFilter. Filters added after a console is built don't reach that console.
 */
package org.jetbrains.plugins.ruby.console.debugger;

import com.google.common.collect.Lists;
import com.intellij.execution.filters.Filter;
import com.intellij.execution.filters.TextConsoleBuilder;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.openapi.project.Project;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.debugger.impl.RubyDebugProcess;

public class RubyDebugConsoleBuilder extends TextConsoleBuilder {

  public static final String DEBUGGER_CONSOLE_VIEW_ID = "Debugger console view";

  @NotNull protected final Project myProject;
  @NotNull protected final RubyDebugProcess myDebugProcess;
  /**
   * Filters are kept in the order they were added. The duplex subclass applies this same list to
   * its own view.
   */
  @NotNull protected final ArrayList<Filter> myFilters = Lists.newArrayList();


  public RubyDebugConsoleBuilder(@NotNull final Project project, @NotNull final RubyDebugProcess debugProcess) {
    myProject = project;
    myDebugProcess = debugProcess;
  }

  @NotNull
  @Override
  public ConsoleView getConsole() {
    // A fresh console is created on every call, so two calls give two independent views that share
    // the same filter list.
    ConsoleView consoleView = createRubyLanguageConsole(myProject, myDebugProcess);
    for (Filter filter : myFilters) {
      consoleView.addMessageFilter(filter);
    }
    return consoleView;
  }

  @NotNull
  protected static RubyLanguageConsoleViewWithHistory createRubyLanguageConsole(@NotNull final Project project,
                                                                                @NotNull final RubyDebugProcess debugProcess) {
    // The constructor of the returned view already installs its execute action, its history and
    // its debug session listener.
    return new RubyLanguageConsoleViewWithHistory(project, "Debug console", debugProcess);
  }

  public void addFilter(@NotNull final Filter filter) {
    myFilters.add(filter);
  }

  public void setViewer(final boolean isViewer) {
  }
}
