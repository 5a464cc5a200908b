// Stand-in for the host platform's com.intellij.openapi.startup.StartupManager.
package com.intellij.openapi.startup;

import com.intellij.openapi.project.Project;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs work once the project is initialized. Work asked for before the host says so waits; the launcher
 * calls runPostStartupActivities when the project is open.
 */
public class StartupManager {
  private final Project myProject;
  private final List<Runnable> myPending = new ArrayList<>();
  private boolean myStarted;

  public StartupManager(Project project) {
    myProject = project;
  }

  public static StartupManager getInstance(Project project) {
    return project.getService(StartupManager.class);
  }

  public void runWhenProjectIsInitialized(Runnable runnable) {
    synchronized (this) {
      if (!myStarted) {
        myPending.add(runnable);
        return;
      }
    }
    runnable.run();
  }

  /** Runs the waiting work and the activities registered under com.intellij.postStartupActivity and startupActivity. */
  public void runPostStartupActivities() {
    List<Runnable> pending;
    synchronized (this) {
      if (myStarted) return;
      myStarted = true;
      pending = new ArrayList<>(myPending);
      myPending.clear();
    }
    for (Runnable runnable : pending) runnable.run();
    // Background activities run here on this thread in turn; the platform runs them later, off
    // that thread.
    for (String point : new String[]{"com.intellij.startupActivity", "com.intellij.postStartupActivity", "com.intellij.backgroundPostStartupActivity"}) {
      for (Object activity : standin.Host.get().extensions(point)) {
        if (!(activity instanceof StartupActivity)) continue;
        try {
          ((StartupActivity)activity).runActivity(myProject);
        }
        catch (RuntimeException e) {
          // As the host does: one activity's failure is logged and the others still run.
          System.err.println("[ERROR] Start-up activity " + activity.getClass().getName() + " failed: " + e.getMessage());
        }
      }
    }
  }
}
