// Stand-in for the host platform's com.intellij.openapi.wm.WindowManager.
package com.intellij.openapi.wm;

import com.intellij.openapi.project.Project;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The host's windows: one frame per project, whose status bar prints what it is told. */
public class WindowManager {
  private static final WindowManager ourInstance = new WindowManager();

  private final Map<Project, IdeFrame> myFrames = new ConcurrentHashMap<>();

  public static WindowManager getInstance() {
    return ourInstance;
  }

  public IdeFrame getIdeFrame(Project project) {
    if (project == null) return null;
    // Any non-null project gets a frame made on first call in this stub, unlike the platform,
    // which gives null when the project has no open frame.
    return myFrames.computeIfAbsent(project, p -> new IdeFrame() {
      private final StatusBar myStatusBar = new StatusBar() {
        private String myInfo = "";

        @Override
        public void setInfo(String text) {
          myInfo = text == null ? "" : text;
          if (!myInfo.isEmpty()) System.out.println("[status] " + myInfo);
        }

        @Override
        public String getInfo() {
          return myInfo;
        }
      };

      @Override
      public StatusBar getStatusBar() {
        return myStatusBar;
      }

      @Override
      public Project getProject() {
        return p;
      }
    });
  }

  public StatusBar getStatusBar(Project project) {
    IdeFrame frame = getIdeFrame(project);
    return frame == null ? null : frame.getStatusBar();
  }
}
