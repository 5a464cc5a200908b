// Stand-in for the host platform's com.intellij.ui.IconManager.
package com.intellij.ui;

public class IconManager {
}
