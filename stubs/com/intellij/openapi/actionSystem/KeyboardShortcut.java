// Stand-in for the host platform's com.intellij.openapi.actionSystem.KeyboardShortcut.
package com.intellij.openapi.actionSystem;

public class KeyboardShortcut {
}
