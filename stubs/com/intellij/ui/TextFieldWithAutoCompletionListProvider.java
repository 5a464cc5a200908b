// Stand-in for the host platform's com.intellij.ui.TextFieldWithAutoCompletionListProvider.
package com.intellij.ui;

public class TextFieldWithAutoCompletionListProvider<T> {
}
