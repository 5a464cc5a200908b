// Stand-in for the host platform's com.intellij.ui.TextFieldWithAutoCompletion.
package com.intellij.ui;

public class TextFieldWithAutoCompletion<T> {
}
