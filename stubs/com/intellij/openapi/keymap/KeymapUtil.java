// Stand-in for the host platform's com.intellij.openapi.keymap.KeymapUtil.
package com.intellij.openapi.keymap;

public class KeymapUtil {
}
