// Stand-in for the host platform's com.intellij.ui.ScrollPaneFactory.
package com.intellij.ui;

public class ScrollPaneFactory {
}
