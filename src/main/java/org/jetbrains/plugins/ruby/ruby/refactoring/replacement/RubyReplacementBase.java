package org.jetbrains.plugins.ruby.ruby.refactoring.replacement;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

/**
 * What an introduce refactoring takes out of the code: the selected expression (or part of a
 * string), its other occurrences in the search scope, the text that declares it under a new name,
 * and the replacement of the occurrences by that name.
 */
public abstract class RubyReplacementBase {
  @NotNull
  protected final PsiElement myElement;
  /**
   * May be null when no scope encloses the selection.
   */
  @Nullable
  protected final RPsiElement mySearchScope;

  /**
   * The element marks where the selection starts; the search scope bounds where occurrences are
   * looked for.
   */
  protected RubyReplacementBase(@NotNull PsiElement element, @Nullable RPsiElement searchScope) {
    myElement = element;
    mySearchScope = searchScope;
  }

  /**
   * The element at the start of the selection.
   */
  @NotNull
  public PsiElement getElement() {
    return myElement;
  }

  /**
   * The expression taken out, or null when it cannot be (it is written to).
   */
  @Nullable
  public abstract RPsiElement getExpression();

  /**
   * The places that hold the same value, the selected one first.
   */
  @NotNull
  public abstract List<PsiElement> getOccurrences();

  /**
   * The declaration of the value under the name: "name = value", or "name: value" for a named
   * parameter.
   */
  @NotNull
  public abstract String getExtractedText(@NotNull String name, boolean isNamedParameter, boolean isListAllowed);

  /**
   * Puts the name in the place of the selected occurrence, or of all of them.
   */
  public abstract void replaceOccurrences(@NotNull Project project, @NotNull String name, boolean replaceAll);

  @NotNull
  protected static String declaration(@NotNull String name, @NotNull String value, boolean isNamedParameter) {
    // Example: ("x", "a + b", false) gives "x = a + b"; with true it gives "x: a + b".
    return isNamedParameter ? name + ": " + value : name + " = " + value;
  }
}
