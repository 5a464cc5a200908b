// Stand-in for the host platform's com.intellij.openapi.ui.ValidationInfo.
package com.intellij.openapi.ui;

public class ValidationInfo {
}
