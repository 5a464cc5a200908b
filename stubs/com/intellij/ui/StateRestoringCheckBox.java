// Stand-in for the host platform's com.intellij.ui.StateRestoringCheckBox.
package com.intellij.ui;

public class StateRestoringCheckBox {
}
