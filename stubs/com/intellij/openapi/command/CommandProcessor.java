// Stand-in for the host platform's com.intellij.openapi.command.CommandProcessor.
package com.intellij.openapi.command;

import com.intellij.openapi.project.Project;

/** Runs commands (undoable units of work); the stand-in keeps no undo history, it runs them and remembers the current one. */
public class CommandProcessor {
  private static final CommandProcessor ourInstance = new CommandProcessor();
  private final ThreadLocal<String> myCurrentCommand = new ThreadLocal<>();

  public static CommandProcessor getInstance() {
    return ourInstance;
  }

  public void executeCommand(Project project, Runnable command, String name, Object groupId) {
    String old = myCurrentCommand.get();
    myCurrentCommand.set(name == null ? "" : name);
    try {
      command.run();
    }
    finally {
      myCurrentCommand.set(old);
      if (old == null) com.intellij.psi.impl.source.PostprocessReformattingAspect.doPostponedFormatting(project);
    }
  }

  public void executeCommand(Project project, Runnable command, String name, Object groupId, Object document) {
    executeCommand(project, command, name, groupId);
  }

  public void executeCommand(Runnable command, String name, Object groupId) {
    executeCommand(null, command, name, groupId);
  }

  /**
   * Returns the command's name here, or an empty string for an unnamed one; the platform returns
   * the running command itself.
   */
  public Object getCurrentCommand() {
    return myCurrentCommand.get();
  }

  public void setCurrentCommandName(String name) {
    if (myCurrentCommand.get() != null) myCurrentCommand.set(name);
  }

  public void runUndoTransparentAction(Runnable action) {
    action.run();
  }
}
