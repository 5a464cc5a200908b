// Stand-in for the host platform's com.intellij.execution.ui.layout.PlaceInGrid.
package com.intellij.execution.ui.layout;

public class PlaceInGrid {
}
