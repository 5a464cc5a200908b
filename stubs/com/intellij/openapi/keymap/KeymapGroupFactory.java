// Stand-in for the host platform's com.intellij.openapi.keymap.KeymapGroupFactory.
package com.intellij.openapi.keymap;

public class KeymapGroupFactory {
}
