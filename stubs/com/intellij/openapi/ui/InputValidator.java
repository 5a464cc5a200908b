// Stand-in for the host platform's com.intellij.openapi.ui.InputValidator.
package com.intellij.openapi.ui;

/** Checks the text typed into an input dialog. */
public interface InputValidator {
  boolean checkInput(String inputString);

  boolean canClose(String inputString);
}
