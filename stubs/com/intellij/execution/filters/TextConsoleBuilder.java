// Stand-in for the host platform's com.intellij.execution.filters.TextConsoleBuilder.
package com.intellij.execution.filters;

import com.intellij.execution.ui.ConsoleView;

import java.util.List;

/** Builds a console, with the filters and options set on it. */
public abstract class TextConsoleBuilder {
  public abstract ConsoleView getConsole();

  public abstract void addFilter(Filter filter);

  public abstract void setViewer(boolean isViewer);

  public TextConsoleBuilder filters(Filter... filters) {
    for (Filter filter : filters) addFilter(filter);
    return this;
  }

  public TextConsoleBuilder filters(List<? extends Filter> filters) {
    for (Filter filter : filters) addFilter(filter);
    return this;
  }
}
