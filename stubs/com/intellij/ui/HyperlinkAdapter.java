// Stand-in for the host platform's com.intellij.ui.HyperlinkAdapter.
package com.intellij.ui;

public class HyperlinkAdapter {
}
