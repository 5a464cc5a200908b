// Stand-in for the host platform's com.intellij.openapi.actionSystem.ShortcutSet.
package com.intellij.openapi.actionSystem;

public class ShortcutSet {
}
