// Stand-in for the host platform's com.intellij.openapi.keymap.KeymapExtension.
package com.intellij.openapi.keymap;

public interface KeymapExtension {
}
