// Stand-in for the host platform's com.intellij.openapi.ui.popup.PopupStep.
package com.intellij.openapi.ui.popup;

/** One step of a popup: its title, what choosing a value does (a next step, or the end), and what runs at the end. */
public interface PopupStep<T> {
  PopupStep FINAL_CHOICE = null;

  String getTitle();

  PopupStep onChosen(T selectedValue, boolean finalChoice);

  boolean hasSubstep(T selectedValue);

  void canceled();

  boolean isMnemonicsNavigationEnabled();

  boolean isSpeedSearchEnabled();

  boolean isAutoSelectionEnabled();

  /** What runs after the popup closes with a final choice, or null. */
  default Runnable getFinalRunnable() {
    return null;
  }
}
