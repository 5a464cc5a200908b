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

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows a process in a console of its own and runs a task after it ends. What the person types at the console goes to
 * the process of the console shown last, and the end of the input ends its input (and that of each one shown later).
 */
public class RunContentExecutor {
  /** What the person types: the launcher's own input once it gives it; none (its end at once, as in CI) before. */
  private static InputStream ourTyped = InputStream.nullInputStream();
  private static volatile ProcessHandler ourShown;
  private static boolean ourTypedEnded;
  private static Thread ourTyping;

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
    takeTyping(myProcess);
    // the tab stays until the process ends; background work that waits for the tool includes it
    ApplicationManager.getApplication().executeOnPooledThread(() -> myProcess.waitFor());
  }

  /** The input that the person types into the consoles: the launcher's own. */
  public static void typeFrom(InputStream typed) {
    ourTyped = typed;
  }

  private static synchronized void takeTyping(ProcessHandler process) {
    ourShown = process;
    if (ourTypedEnded) endInput(process);
    if (ourTyping != null) return;
    ourTyping = new Thread(() -> {
      byte[] bytes = new byte[4096];
      try {
        for (int n; (n = ourTyped.read(bytes)) >= 0; ) {
          OutputStream input = ourShown.getProcessInput();
          try {
            input.write(bytes, 0, n);
            input.flush();
          }
          catch (IOException ended) {
            // the process has ended: what was typed into its console goes nowhere
          }
        }
      }
      catch (IOException e) {
        // the input can't be read: as at its end
      }
      synchronized (RunContentExecutor.class) {
        ourTypedEnded = true;
        endInput(ourShown);
      }
    }, "console input");
    ourTyping.setDaemon(true);
    ourTyping.start();
  }

  private static void endInput(ProcessHandler process) {
    try {
      process.getProcessInput().close();
    }
    catch (IOException ended) {
      // the process has ended
    }
  }
}
