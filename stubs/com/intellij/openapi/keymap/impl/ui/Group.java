// Stand-in for the host platform's com.intellij.openapi.keymap.impl.ui.Group.
package com.intellij.openapi.keymap.impl.ui;

public class Group {
}
