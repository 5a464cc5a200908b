// Stand-in for the host platform's com.intellij.refactoring.IntroduceTargetChooser.
package com.intellij.refactoring;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.util.Pass;

import java.util.List;
import java.util.function.Function;

/** Asks which expression to introduce a variable for; the stand-in host takes the first (innermost). */
public class IntroduceTargetChooser {
  /**
   * Editor and renderer are ignored here; the platform shows the choices in a popup.
   */
  public static <T> void showChooser(Editor editor, List<T> expressions, Pass<T> callback, Function<T, String> renderer) {
    if (!expressions.isEmpty()) callback.pass(expressions.get(0));
  }
}
