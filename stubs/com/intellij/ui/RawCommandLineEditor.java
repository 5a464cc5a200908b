// Stand-in for the host platform's com.intellij.ui.RawCommandLineEditor.
package com.intellij.ui;

public class RawCommandLineEditor {
}
