// Stand-in for the host platform's com.intellij.util.ui.PositionTracker.
package com.intellij.util.ui;

public class PositionTracker<T> {
}
