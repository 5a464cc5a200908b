// Stand-in for the host platform's com.intellij.ui.PanelWithAnchor.
package com.intellij.ui;

public interface PanelWithAnchor {
}
