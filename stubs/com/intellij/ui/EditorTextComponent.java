// Stand-in for the host platform's com.intellij.ui.EditorTextComponent.
package com.intellij.ui;

public class EditorTextComponent {
}
