// Stand-in for the host platform's com.intellij.ui.awt.RelativePoint.
package com.intellij.ui.awt;

public class RelativePoint {
}
