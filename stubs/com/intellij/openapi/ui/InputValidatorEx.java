// Stand-in for the host platform's com.intellij.openapi.ui.InputValidatorEx.
package com.intellij.openapi.ui;

/** An input validator that also says what is wrong. */
public interface InputValidatorEx extends InputValidator {
  String getErrorText(String inputString);

  @Override
  default boolean checkInput(String inputString) {
    return getErrorText(inputString) == null;
  }

  @Override
  default boolean canClose(String inputString) {
    return checkInput(inputString);
  }
}
