// Stand-in for the host platform's com.intellij.openapi.keymap.KeymapGroup.
package com.intellij.openapi.keymap;

public class KeymapGroup {
}
