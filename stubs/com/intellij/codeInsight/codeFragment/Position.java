// Stand-in for the host platform's com.intellij.codeInsight.codeFragment.Position.
package com.intellij.codeInsight.codeFragment;

/** Where an element lies against a selected range. */
public enum Position {
  BEFORE,
  INSIDE,
  AFTER
}
