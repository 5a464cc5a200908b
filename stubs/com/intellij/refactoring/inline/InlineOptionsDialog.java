// Stand-in for the host platform's com.intellij.refactoring.inline.InlineOptionsDialog.
package com.intellij.refactoring.inline;

public class InlineOptionsDialog {
}
