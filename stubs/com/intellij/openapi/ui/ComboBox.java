// Stand-in for the host platform's com.intellij.openapi.ui.ComboBox.
package com.intellij.openapi.ui;

public class ComboBox<T> {
}
