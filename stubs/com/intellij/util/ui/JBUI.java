// Stand-in for the host platform's com.intellij.util.ui.JBUI.
package com.intellij.util.ui;

public class JBUI {
}
