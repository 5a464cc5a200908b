// Stand-in for the host platform's com.intellij.openapi.wm.IdeFocusManager.
package com.intellij.openapi.wm;

public class IdeFocusManager {
}
