// Stand-in for the host platform's com.intellij.openapi.wm.ToolWindowManager.
package com.intellij.openapi.wm;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.MessageType;
import com.intellij.openapi.ui.popup.Balloon;

import javax.swing.Icon;
import javax.swing.event.HyperlinkListener;

/** The tool windows of a project; the stand-in host shows none, so their balloons print. */
public class ToolWindowManager {
  private static final ToolWindowManager ourInstance = new ToolWindowManager();

  public static ToolWindowManager getInstance(Project project) {
    return ourInstance;
  }

  public void notifyByBalloon(String toolWindowId, MessageType type, String htmlBody) {
    notifyByBalloon(toolWindowId, type, htmlBody, null, null);
  }

  public void notifyByBalloon(String toolWindowId, MessageType type, String htmlBody, Icon icon, HyperlinkListener listener) {
    System.out.println("[" + toolWindowId + "] " + type + ": " + htmlBody);
  }

  /** The balloon shown over the tool window; none is ever showing in the stand-in host. */
  public Balloon getToolWindowBalloon(String toolWindowId) {
    return null;
  }
}
