// Stand-in for the host platform's com.intellij.execution.ui.layout.PlaceInGrid.
package com.intellij.execution.ui.layout;

/** Where in a run tab's grid a content goes. */
public enum PlaceInGrid {
  left, center, right, bottom
}
