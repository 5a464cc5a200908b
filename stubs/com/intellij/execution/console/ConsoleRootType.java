// Stand-in for the host platform's com.intellij.execution.console.ConsoleRootType.
package com.intellij.execution.console;

import standin.Host;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** A kind of console whose history is kept (by its type id). */
public abstract class ConsoleRootType {
  private final String myConsoleTypeId;
  private final String myDisplayName;

  private static final Map<Class<?>, ConsoleRootType> ourInstances = new ConcurrentHashMap<>();

  /** The one instance of the console type's class, made on first use. */
  public static <T extends ConsoleRootType> T findByClass(Class<T> type) {
    return type.cast(ourInstances.computeIfAbsent(type, c -> (ConsoleRootType)Host.newInstance(c, null)));
  }

  protected ConsoleRootType(String consoleTypeId, String displayName) {
    myConsoleTypeId = consoleTypeId;
    myDisplayName = displayName;
  }

  public String getConsoleTypeId() {
    return myConsoleTypeId;
  }

  public String getDisplayName() {
    return myDisplayName;
  }
}
