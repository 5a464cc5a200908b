// Stand-in for the host platform's com.intellij.codeInspection.ui.SingleIntegerFieldOptionsPanel.
package com.intellij.codeInspection.ui;

public class SingleIntegerFieldOptionsPanel {
}
