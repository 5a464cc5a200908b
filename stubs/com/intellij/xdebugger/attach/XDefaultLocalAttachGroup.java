// Stand-in for the host platform's com.intellij.xdebugger.attach.XDefaultLocalAttachGroup.
package com.intellij.xdebugger.attach;

import com.intellij.execution.process.ProcessInfo;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.UserDataHolder;

import javax.swing.Icon;

/** The group of local processes that no other group takes. */
public class XDefaultLocalAttachGroup implements XLocalAttachGroup {
  public static final XDefaultLocalAttachGroup INSTANCE = new XDefaultLocalAttachGroup();

  @Override
  public int getOrder() {
    return 0;
  }

  @Override
  public String getGroupName() {
    return "";
  }

  /**
   * Null here; the platform's gives an empty 16-pixel icon.
   */
  @Override
  public Icon getProcessIcon(Project project, ProcessInfo info, UserDataHolder dataHolder) {
    return null;
  }

  @Override
  public String getProcessDisplayText(Project project, ProcessInfo info, UserDataHolder dataHolder) {
    return info.getExecutableName();
  }
}
