// Stand-in for the host platform's com.intellij.openapi.progress.Task.
package com.intellij.openapi.progress;

import com.intellij.openapi.project.Project;

/** A piece of work run with a progress indicator; the stand-in runs it on the calling thread. */
public abstract class Task implements PerformInBackgroundOption {
  protected final Project myProject;
  protected String myTitle;
  private final boolean myCanBeCancelled;

  protected Task(Project project, String title, boolean canBeCancelled) {
    myProject = project;
    myTitle = title;
    myCanBeCancelled = canBeCancelled;
  }

  public abstract void run(ProgressIndicator indicator);

  public void onSuccess() {
  }

  public void onCancel() {
  }

  /**
   * Prints to standard error, where the platform reports the failure through its logger.
   */
  public void onThrowable(Throwable error) {
    System.err.println("[ERROR] Task \"" + myTitle + "\" failed: " + error);
    error.printStackTrace();
  }

  public void onFinished() {
  }

  public final Project getProject() {
    return myProject;
  }

  public String getTitle() {
    return myTitle;
  }

  public Task setTitle(String title) {
    myTitle = title;
    return this;
  }

  public boolean isModal() {
    return false;
  }

  @Override
  public boolean shouldStartInBackground() {
    return true;
  }

  /**
   * Runs the task on the calling thread whatever isModal and shouldStartInBackground report, where
   * the platform uses them to choose between a modal dialog and a background thread.
   */
  public void queue() {
    ProgressManager.getInstance().run(this);
  }

  public abstract static class Backgroundable extends Task {
    private final PerformInBackgroundOption myBackgroundOption;

    public Backgroundable(Project project, String title) {
      this(project, title, true);
    }

    public Backgroundable(Project project, String title, boolean canBeCancelled) {
      this(project, title, canBeCancelled, ALWAYS_BACKGROUND);
    }

    public Backgroundable(Project project, String title, boolean canBeCancelled, PerformInBackgroundOption backgroundOption) {
      super(project, title, canBeCancelled);
      myBackgroundOption = backgroundOption;
    }

    @Override
    public boolean shouldStartInBackground() {
      return myBackgroundOption == null || myBackgroundOption.shouldStartInBackground();
    }
  }

  public abstract static class Modal extends Task {
    public Modal(Project project, String title, boolean canBeCancelled) {
      super(project, title, canBeCancelled);
    }

    @Override
    public boolean isModal() {
      return true;
    }
  }

  public abstract static class ConditionalModal extends Backgroundable {
    public ConditionalModal(Project project, String title, boolean canBeCancelled, PerformInBackgroundOption backgroundOption) {
      super(project, title, canBeCancelled, backgroundOption);
    }
  }

  public abstract static class WithResult<T, E extends Exception> extends Modal {
    private T myResult;
    private Throwable myError;

    protected WithResult(Project project, String title, boolean canBeCancelled) {
      super(project, title, canBeCancelled);
    }

    @Override
    public final void run(ProgressIndicator indicator) {
      try {
        myResult = compute(indicator);
      }
      catch (Throwable t) {
        myError = t;
      }
    }

    protected abstract T compute(ProgressIndicator indicator) throws E;

    @SuppressWarnings("unchecked")
    public T getResult() throws E {
      if (myError instanceof RuntimeException) throw (RuntimeException)myError;
      if (myError instanceof Error) throw (Error)myError;
      if (myError != null) throw (E)myError;
      return myResult;
    }
  }
}
