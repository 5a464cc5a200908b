// Stand-in for the host platform's com.intellij.ui.ComboboxWithBrowseButton.
package com.intellij.ui;

public class ComboboxWithBrowseButton {
}
