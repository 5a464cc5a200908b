// Stand-in for the host platform's com.intellij.ui.LayeredIcon.
package com.intellij.ui;

public class LayeredIcon {
}
