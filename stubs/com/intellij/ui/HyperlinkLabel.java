// Stand-in for the host platform's com.intellij.ui.HyperlinkLabel.
package com.intellij.ui;

public class HyperlinkLabel {
}
