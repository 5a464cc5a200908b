// Stand-in for the host platform's com.intellij.codeInspection.ui.SingleCheckboxOptionsPanel.
package com.intellij.codeInspection.ui;

public class SingleCheckboxOptionsPanel {
}
