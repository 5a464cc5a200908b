// Stand-in for the host platform's com.intellij.ui.DoubleClickListener.
package com.intellij.ui;

public class DoubleClickListener {
}
