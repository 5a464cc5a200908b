// Stand-in for the host platform's com.intellij.xdebugger.attach.XLocalAttachGroup.
package com.intellij.xdebugger.attach;

import com.intellij.execution.process.ProcessInfo;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.UserDataHolder;

import javax.swing.Icon;

/** A group of local processes in the attach list. */
public interface XLocalAttachGroup extends XAttachPresentationGroup<ProcessInfo> {
  Icon getProcessIcon(Project project, ProcessInfo info, UserDataHolder dataHolder);

  String getProcessDisplayText(Project project, ProcessInfo info, UserDataHolder dataHolder);

  @Override
  default Icon getItemIcon(Project project, ProcessInfo info, UserDataHolder dataHolder) {
    return getProcessIcon(project, info, dataHolder);
  }

  @Override
  default String getItemDisplayText(Project project, ProcessInfo info, UserDataHolder dataHolder) {
    return getProcessDisplayText(project, info, dataHolder);
  }
}
