// Stand-in for the host platform's com.intellij.codeInspection.ui.MultipleCheckboxOptionsPanel.
package com.intellij.codeInspection.ui;

public class MultipleCheckboxOptionsPanel {
}
