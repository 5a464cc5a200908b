// Stand-in for the host platform's com.intellij.openapi.ui.popup.ListPopupStep.
package com.intellij.openapi.ui.popup;

import javax.swing.Icon;
import java.util.List;

/** A popup step that shows a list of values. */
public interface ListPopupStep<T> extends PopupStep<T> {
  List<T> getValues();

  boolean isSelectable(T value);

  Icon getIconFor(T value);

  String getTextFor(T value);

  /** The index of the value selected when the popup opens. */
  int getDefaultOptionIndex();
}
