// Stand-in for the host platform's com.intellij.execution.filters.TextConsoleBuilderFactory.
package com.intellij.execution.filters;

import com.intellij.execution.impl.ConsoleViewImpl;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.openapi.project.Project;

import java.util.ArrayList;
import java.util.List;

/** Makes builders of plain consoles that print to standard output. */
public class TextConsoleBuilderFactory {
  private static final TextConsoleBuilderFactory ourInstance = new TextConsoleBuilderFactory();

  public static TextConsoleBuilderFactory getInstance() {
    return ourInstance;
  }

  public TextConsoleBuilder createBuilder(Project project) {
    // Builders here start as viewers; the platform's builders start with viewer off.
    return new Builder(project, true);
  }

  public TextConsoleBuilder createBuilder(Project project, Object scope) {
    // The scope is ignored here; the platform's builder keeps it for the console.
    return createBuilder(project);
  }

  private static final class Builder extends TextConsoleBuilder {
    private final Project myProject;
    private final List<Filter> myFilters = new ArrayList<>();
    private boolean myViewer;

    Builder(Project project, boolean viewer) {
      myProject = project;
      myViewer = viewer;
    }

    @Override
    public ConsoleView getConsole() {
      ConsoleViewImpl console = new ConsoleViewImpl(myProject, myViewer);
      for (Filter filter : myFilters) console.addMessageFilter(filter);
      return console;
    }

    @Override
    public void addFilter(Filter filter) {
      myFilters.add(filter);
    }

    @Override
    public void setViewer(boolean isViewer) {
      myViewer = isViewer;
    }
  }
}
