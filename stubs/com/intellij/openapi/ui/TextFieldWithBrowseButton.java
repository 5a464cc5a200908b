// Stand-in for the host platform's com.intellij.openapi.ui.TextFieldWithBrowseButton.
package com.intellij.openapi.ui;

public class TextFieldWithBrowseButton {
}
