// Stand-in for the host platform's com.intellij.execution.console.ConsoleHistoryController.
package com.intellij.execution.console;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.util.Key;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Keeps the lines run in a console (per console type and id, for this program's life) and browses them. */
public class ConsoleHistoryController {
  private static final Key<ConsoleHistoryController> CONTROLLER_KEY = Key.create("ConsoleHistoryController");
  /**
   * Histories live only in this static map, so they are lost when the program exits; the
   * platform's own console history is saved across restarts.
   */
  private static final Map<String, List<String>> ourHistories = new ConcurrentHashMap<>();

  private final ConsoleRootType myRootType;
  private String myPersistenceId;
  private final LanguageConsoleView myConsole;
  private int myIndex = -1;

  public ConsoleHistoryController(ConsoleRootType rootType, String persistenceId, LanguageConsoleView console) {
    myRootType = rootType;
    myPersistenceId = persistenceId;
    myConsole = console;
  }

  public static ConsoleHistoryController getController(LanguageConsoleView console) {
    return console.getConsoleEditor().getUserData(CONTROLLER_KEY);
  }

  public void install() {
    myConsole.getConsoleEditor().putUserData(CONTROLLER_KEY, this);
  }

  private List<String> history() {
    return ourHistories.computeIfAbsent(myRootType.getConsoleTypeId() + ":" + myPersistenceId, k -> new ArrayList<>());
  }

  public boolean hasHistory() {
    return !history().isEmpty();
  }

  /** Switches to the history kept under another id. */
  public void loadHistory(String persistenceId) {
    myPersistenceId = persistenceId;
    myIndex = -1;
  }

  public void addToHistory(String command) {
    if (command == null || command.trim().isEmpty()) return;
    List<String> history = history();
    history.remove(command);
    history.add(command);
    myIndex = -1;
  }

  private void show(int step) {
    List<String> history = history();
    if (history.isEmpty()) return;
    int index = myIndex < 0 ? (step < 0 ? history.size() - 1 : -1) : myIndex + step;
    if (index < 0 || index >= history.size()) return;
    myIndex = index;
    myConsole.getEditorDocument().setText(history.get(index));
  }

  public AnAction getHistoryNext() {
    return new AnAction("Next command") {
      @Override
      public void actionPerformed(AnActionEvent e) {
        show(1);
      }
    };
  }

  public AnAction getHistoryPrev() {
    return new AnAction("Previous command") {
      @Override
      public void actionPerformed(AnActionEvent e) {
        show(-1);
      }
    };
  }

  public AnAction getBrowseHistory() {
    return new AnAction("Browse history") {
      @Override
      public void actionPerformed(AnActionEvent e) {
        // This stub prints the history to standard output, where the platform opens a popup to
        // pick an entry from.
        for (String command : history()) System.out.println(command);
      }
    };
  }
}
