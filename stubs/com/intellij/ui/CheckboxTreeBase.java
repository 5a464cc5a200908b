// Stand-in for the host platform's com.intellij.ui.CheckboxTreeBase.
package com.intellij.ui;

public class CheckboxTreeBase {
}
