// Stand-in for the host platform's com.intellij.ui.TextIcon.
package com.intellij.ui;

public class TextIcon {
}
