// Stand-in for the host platform's com.intellij.openapi.ui.popup.ListPopup.
package com.intellij.openapi.ui.popup;

/** A popup that shows a list step. */
public interface ListPopup extends JBPopup {
  ListPopupStep getListStep();
}
