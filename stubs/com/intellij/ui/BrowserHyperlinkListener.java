// Stand-in for the host platform's com.intellij.ui.BrowserHyperlinkListener.
package com.intellij.ui;

public class BrowserHyperlinkListener {
}
