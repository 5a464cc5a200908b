// Stand-in for the host platform's com.intellij.openapi.project.DumbService.
package com.intellij.openapi.project;

import com.intellij.util.messages.Topic;

import java.util.EventListener;

/** Says whether the indexes are being built; the stand-in builds them on demand, so the project is never dumb. */
public class DumbService {
  public static final Topic<DumbModeListener> DUMB_MODE = new Topic<>("dumb mode", DumbModeListener.class);

  private final Project myProject;

  public DumbService(Project project) {
    myProject = project;
  }

  public static DumbService getInstance(Project project) {
    return project.getService(DumbService.class);
  }

  public static boolean isDumb(Project project) {
    return getInstance(project).isDumb();
  }

  public static boolean isDumbAware(Object o) {
    return o instanceof DumbAware;
  }

  public boolean isDumb() {
    return false;
  }

  public Project getProject() {
    return myProject;
  }

  public void runWhenSmart(Runnable runnable) {
    runnable.run();
  }

  public void repeatUntilPassesInSmartMode(Runnable runnable) {
    while (true) {
      try {
        runnable.run();
        return;
      }
      catch (IndexNotReadyException e) {
        waitForSmartMode();
      }
    }
  }

  /**
   * Returns at once, where the platform blocks the caller until the project leaves dumb mode.
   */
  public void waitForSmartMode() {
  }

  public interface DumbModeListener extends EventListener {
    default void enteredDumbMode() {
    }

    default void exitDumbMode() {
    }
  }
}
