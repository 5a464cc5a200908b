// Stand-in for the host platform's com.intellij.xdebugger.attach.XAttachPresentationGroup.
package com.intellij.xdebugger.attach;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.UserDataHolder;

import javax.swing.Icon;

/** How a group of attach targets is shown: its name, order and each target's text. */
public interface XAttachPresentationGroup<T> {
  int getOrder();

  String getGroupName();

  Icon getItemIcon(Project project, T info, UserDataHolder dataHolder);

  String getItemDisplayText(Project project, T info, UserDataHolder dataHolder);
}
