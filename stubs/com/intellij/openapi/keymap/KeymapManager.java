// Stand-in for the host platform's com.intellij.openapi.keymap.KeymapManager.
package com.intellij.openapi.keymap;

public class KeymapManager {
}
