// Stand-in for the host platform's com.intellij.ui.ToolbarDecorator.
package com.intellij.ui;

public class ToolbarDecorator {
}
