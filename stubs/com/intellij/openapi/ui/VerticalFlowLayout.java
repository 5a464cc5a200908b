// Stand-in for the host platform's com.intellij.openapi.ui.VerticalFlowLayout.
package com.intellij.openapi.ui;

public class VerticalFlowLayout {
}
