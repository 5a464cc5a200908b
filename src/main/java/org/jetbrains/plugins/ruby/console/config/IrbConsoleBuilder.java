/*
 * Builds the interactive console view for an IRB run configuration. It first attaches a filter
 * from each registered RubyConsoleFilterProvider extension, then the filters passed in through
 * addFilter. Those filters are only buffered until getConsole runs, so addFilter calls must come
 * before it to reach the view. Each getConsole call creates a new, editable view with a ">>"
 * prompt.
 */
package org.jetbrains.plugins.ruby.console.config;

import com.intellij.execution.filters.Filter;
import com.intellij.execution.filters.TextConsoleBuilder;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.run.RubyConsoleFilterProvider;

/**
 * Console builder that allows to add filters
 */
public final class IrbConsoleBuilder extends TextConsoleBuilder {
  /**
   * Filters collected by addFilter. They are applied only when getConsole builds a view and are
   * never cleared, so every later view receives them again.
   */
  private final ArrayList<Filter> myFilters = new ArrayList<>();
  private final Project myProject;
  private final IrbRunConfiguration myConfig;

  public IrbConsoleBuilder(@NotNull Project project, @NotNull IrbRunConfiguration config) {
    myProject = project;
    myConfig = config;
  }

  @Override
  @NotNull
  public ConsoleView getConsole() {
    final IrbRubyLanguageConsoleView consoleView = new IrbRubyLanguageConsoleView(myProject, myConfig);

    final Sdk sdk = myConfig.getSdk();
    final String workingDir = myConfig.getWorkingDirectory();
    for (RubyConsoleFilterProvider consoleFilterProvider : RubyConsoleFilterProvider.EP_NAME.getExtensions()) {
      final Filter filter = consoleFilterProvider.createFilter(myProject, workingDir, sdk);
      // A provider may have no filter for this project, working directory and SDK; a null result
      // is skipped rather than added.
      if (filter != null) {
        consoleView.addMessageFilter(filter);
      }
    }

    consoleView.setPrompt(">>");

    for (Filter filter : myFilters) {
      consoleView.addMessageFilter(filter);
    }
    consoleView.setEditable(true);
    return consoleView;
  }

  @Override
  public void setViewer(boolean isViewer) {
    // viewer mode is ignored, the console always stays editable
  }

  @Override
  public void addFilter(@NotNull Filter filter) {
    myFilters.add(filter);
  }
}
