// Stand-in for the host platform's com.intellij.ui.SimpleColoredText.
package com.intellij.ui;

public class SimpleColoredText {
}
