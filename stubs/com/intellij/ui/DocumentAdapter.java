// Stand-in for the host platform's com.intellij.ui.DocumentAdapter.
package com.intellij.ui;

public class DocumentAdapter {
}
