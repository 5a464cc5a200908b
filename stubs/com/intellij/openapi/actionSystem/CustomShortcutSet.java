// Stand-in for the host platform's com.intellij.openapi.actionSystem.CustomShortcutSet.
package com.intellij.openapi.actionSystem;

public class CustomShortcutSet {
}
