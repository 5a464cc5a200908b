// Stand-in for the host platform's com.intellij.ui.SearchTextField.
package com.intellij.ui;

public class SearchTextField {
}
