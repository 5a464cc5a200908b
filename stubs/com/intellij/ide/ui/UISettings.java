// Stand-in for the host platform's com.intellij.ide.ui.UISettings.
package com.intellij.ide.ui;

public class UISettings {
}
