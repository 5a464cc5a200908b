// Stand-in for the host platform's com.intellij.openapi.ui.InputValidatorEx.
package com.intellij.openapi.ui;

public class InputValidatorEx {
}
