// Stand-in for the host platform's com.intellij.openapi.keymap.Keymap.
package com.intellij.openapi.keymap;

public class Keymap {
}
