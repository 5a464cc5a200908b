// Stand-in for the host platform's com.intellij.openapi.command.WriteCommandAction.
package com.intellij.openapi.command;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.util.ThrowableComputable;
import com.intellij.util.ThrowableRunnable;

/** A write action run as a command. */
public abstract class WriteCommandAction<T> {
  private final Project myProject;
  private final String myCommandName;

  protected WriteCommandAction(Project project, Object... files) {
    this(project, "", files);
  }

  /**
   * The files arguments are ignored in this stub, whereas the platform class first makes those
   * files writable and skips the action if it cannot.
   */
  protected WriteCommandAction(Project project, String commandName, Object... files) {
    myProject = project;
    myCommandName = commandName;
  }

  public Project getProject() {
    return myProject;
  }

  public String getCommandName() {
    return myCommandName;
  }

  public static void runWriteCommandAction(Project project, Runnable runnable) {
    runWriteCommandAction(project, "", null, runnable);
  }

  public static void runWriteCommandAction(Project project, String commandName, String groupId, Runnable runnable, Object... files) {
    CommandProcessor.getInstance().executeCommand(project, () -> ApplicationManager.getApplication().runWriteAction(runnable), commandName, groupId);
  }

  public static <T> T runWriteCommandAction(Project project, Computable<T> computable) {
    Object[] result = new Object[1];
    runWriteCommandAction(project, () -> { result[0] = computable.compute(); });
    @SuppressWarnings("unchecked") T t = (T)result[0];
    return t;
  }

  public static <T, E extends Throwable> T writeCommandAction(Project project, ThrowableComputable<T, E> computable) throws E {
    return writeCommandAction(project).compute(computable);
  }

  /**
   * The files are dropped here too, and the builder never sets a group id, so every command it
   * runs has a null group.
   */
  public static Builder writeCommandAction(Project project, Object... files) {
    return new Builder(project);
  }

  /** Runs a write action as a command with a name and group. */
  public static final class Builder {
    private final Project myProject;
    private String myName = "";
    private String myGroupId;

    Builder(Project project) {
      myProject = project;
    }

    public Builder withName(String name) {
      myName = name;
      return this;
    }

    public <E extends Throwable> void run(ThrowableRunnable<E> action) throws E {
      compute(() -> {
        action.run();
        return null;
      });
    }

    @SuppressWarnings("unchecked")
    public <R, E extends Throwable> R compute(ThrowableComputable<R, E> action) throws E {
      Object[] result = new Object[1];
      Throwable[] error = new Throwable[1];
      CommandProcessor.getInstance().executeCommand(myProject, () -> {
        try {
          result[0] = ApplicationManager.getApplication().runWriteAction(action);
        }
        catch (Throwable t) {
          error[0] = t;
        }
      }, myName, myGroupId);
      if (error[0] != null) throw (E)error[0];
      return (R)result[0];
    }
  }
}
