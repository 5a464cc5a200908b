// Stand-in for the host platform's com.intellij.openapi.ui.InputValidator.
package com.intellij.openapi.ui;

public class InputValidator {
}
