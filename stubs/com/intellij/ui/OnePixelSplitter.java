// Stand-in for the host platform's com.intellij.ui.OnePixelSplitter.
package com.intellij.ui;

public class OnePixelSplitter {
}
