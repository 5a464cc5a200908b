// Stand-in for the host platform's com.intellij.ui.icons.RowIcon.
package com.intellij.ui.icons;

public class RowIcon {
}
