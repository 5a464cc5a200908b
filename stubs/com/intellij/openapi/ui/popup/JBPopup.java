// Stand-in for the host platform's com.intellij.openapi.ui.popup.JBPopup.
package com.intellij.openapi.ui.popup;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.ui.awt.RelativePoint;

import java.awt.Component;

/** A popup window. The stand-in host has no one to pick from it: showing it prints it and takes the default choice. */
public interface JBPopup extends Disposable {
  void show(RelativePoint point);

  void showInBestPositionFor(Editor editor);

  void showUnderneathOf(Component component);

  void showCenteredInCurrentWindow(Project project);

  void showInFocusCenter();

  void cancel();

  boolean isVisible();

  boolean isDisposed();
}
