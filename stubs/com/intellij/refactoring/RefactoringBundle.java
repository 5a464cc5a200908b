// Stand-in for the host platform's com.intellij.refactoring.RefactoringBundle.
package com.intellij.refactoring;

import com.intellij.AbstractBundle;

import org.jetbrains.annotations.NotNull;

/**
 * Messages read from the properties file of the same name beside this stand-in.
 */
public final class RefactoringBundle {
  private static final AbstractBundle BUNDLE = new AbstractBundle("com.intellij.refactoring.RefactoringBundle");

  private RefactoringBundle() {
  }

  public static @NotNull String message(@NotNull String key, Object @NotNull ... params) {
    return BUNDLE.getMessage(key, params);
  }

  /** The message of a refactoring that cannot be done, after a line that says so. */
  public static @NotNull String getCannotRefactorMessage(@NotNull String message) {
    // The platform accepts a null message and then adds no second line.
    return message("cannot.perform.refactoring") + "\n" + message;
  }
}
