// Stand-in for the host platform's com.intellij.openapi.actionSystem.Shortcut.
package com.intellij.openapi.actionSystem;

public class Shortcut {
}
