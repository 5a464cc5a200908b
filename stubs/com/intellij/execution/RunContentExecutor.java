// Stand-in for the host platform's com.intellij.execution.RunContentExecutor.
package com.intellij.execution;

import com.intellij.execution.filters.Filter;
import com.intellij.execution.filters.TextConsoleBuilderFactory;
import com.intellij.execution.impl.ConsoleViewImpl;
import com.intellij.execution.process.ProcessAdapter;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;

import java.util.ArrayList;
import java.util.List;

/** Shows a process in a console of its own and runs a task after it ends. */
public class RunContentExecutor {
  private final Project myProject;
  private final ProcessHandler myProcess;
  private final List<Filter> myFilters = new ArrayList<>();
  private String myTitle = "Output";
  private Runnable myAfterCompletion;

  public RunContentExecutor(Project project, ProcessHandler process) {
    myProject = project;
    myProcess = process;
  }

  public RunContentExecutor withTitle(String title) {
    myTitle = title;
    return this;
  }

  public RunContentExecutor withFilter(Filter filter) {
    myFilters.add(filter);
    return this;
  }

  public RunContentExecutor withAfterCompletion(Runnable afterCompletion) {
    myAfterCompletion = afterCompletion;
    return this;
  }

  public void run() {
    ConsoleView console = TextConsoleBuilderFactory.getInstance().createBuilder(myProject).getConsole();
    for (Filter filter : myFilters) console.addMessageFilter(filter);
    console.attachToProcess(myProcess);
    myProcess.addProcessListener(new ProcessAdapter() {
      @Override
      public void processTerminated(ProcessEvent event) {
        // the console's tab shows what the process printed
        if (console instanceof ConsoleViewImpl view) System.out.print(view.getText());
        if (myAfterCompletion != null) myAfterCompletion.run();
      }
    });
    System.out.println("== " + myTitle);
    myProcess.startNotify();
    // the tab stays until the process ends; background work that waits for the tool includes it
    ApplicationManager.getApplication().executeOnPooledThread(() -> myProcess.waitFor());
  }
}
