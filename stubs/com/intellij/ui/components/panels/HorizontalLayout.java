// Stand-in for the host platform's com.intellij.ui.components.panels.HorizontalLayout.
package com.intellij.ui.components.panels;

public class HorizontalLayout {
}
