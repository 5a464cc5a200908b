// Stand-in for the host platform's com.intellij.openapi.actionSystem.ActionToolbarPosition.
package com.intellij.openapi.actionSystem;

/** The side of a component where its toolbar stands. */
public enum ActionToolbarPosition {
  TOP, BOTTOM, LEFT, RIGHT
}
