// Stand-in for the host platform's com.intellij.ui.ColoredTextContainer.
package com.intellij.ui;

public class ColoredTextContainer {
}
