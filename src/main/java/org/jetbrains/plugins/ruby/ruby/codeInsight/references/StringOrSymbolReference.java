/*
 * Resolving is left to subclasses. This base keeps the enclosing element the reference is reported
 * on and the literal inside it, and maps between the two. The range the platform highlights and
 * renames is the literal's value range, shifted by the literal's offset inside the element. Rename
 * writes the new name into that same value range. Both go through getValueRange, so they agree on
 * where the name sits.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.references;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.ElementManipulator;
import com.intellij.psi.ElementManipulators;
import com.intellij.psi.PsiElement;
import com.intellij.util.IncorrectOperationException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyElementFactory;

/**
 * A reference held by a string or symbol literal ("name", :name) that is part of a larger
 * element, such as an argument of a call; its range is the literal's text without quotes or the
 * leading colon.
 */
public abstract class StringOrSymbolReference extends RubyPolyVariantReferenceBase {
  /**
   * The element the reference belongs to; the literal lies inside it, and every range handed out
   * is measured from its start.
   */
  @NotNull
  protected final RPsiElement myElement;
  @NotNull
  private final PsiElement myStringOrSymbol;

  protected StringOrSymbolReference(@NotNull RPsiElement element, @NotNull PsiElement stringOrSymbol) {
    myElement = element;
    myStringOrSymbol = stringOrSymbol;
  }

  @Override
  @NotNull
  public PsiElement getElement() {
    return myElement;
  }

  @NotNull
  public PsiElement getStringOrSymbol() {
    return myStringOrSymbol;
  }

  @Override
  @NotNull
  public Project getProject() {
    return myElement.getProject();
  }

  @Override
  @NotNull
  public TextRange getRangeInElement() {
    // Example: an element starting at offset 10 with the literal :bar at offset 14 gives an offset
    // of 4, so the value range 1..4 becomes 5..8.
    int offset = myStringOrSymbol.getTextRange().getStartOffset() - myElement.getTextRange().getStartOffset();
    return getValueRange(myStringOrSymbol).shiftRight(offset);
  }

  @NotNull
  private static TextRange getValueRange(@NotNull PsiElement stringOrSymbol) {
    // When a manipulator is registered for the literal, its value range is used as is, and the
    // text-based fallback below is skipped.
    if (ElementManipulators.getManipulator(stringOrSymbol) != null) {
      return ElementManipulators.getValueTextRange(stringOrSymbol);
    }
    String text = stringOrSymbol.getText();
    // Fallback: skip a leading colon, then strip matching quotes. For :"foo" (6 chars) start is 1,
    // and the 5 remaining chars begin and end with a double quote, so the range is 2..5, the text
    // foo; for :foo it is 1..4.
    int start = text.startsWith(":") ? 1 : 0;
    // The length check needs both an opening and a closing character, so a lone quote is left
    // alone, while "" yields the empty range 1..1.
    if (text.length() - start >= 2 && (text.charAt(start) == '"' || text.charAt(start) == '\'') && text.endsWith(String.valueOf(text.charAt(start)))) {
      return new TextRange(start + 1, text.length() - 1);
    }
    return new TextRange(start, text.length());
  }

  /**
   * Replaces the literal's content with the new name, keeping its quotes or colon.
   */
  protected static PsiElement rename(@NotNull PsiElement stringOrSymbol, @NotNull String newName) throws IncorrectOperationException {
    ElementManipulator<PsiElement> manipulator = ElementManipulators.getManipulator(stringOrSymbol);
    if (manipulator != null) {
      return manipulator.handleContentChange(stringOrSymbol, newName);
    }
    String text = stringOrSymbol.getText();
    TextRange range = getValueRange(stringOrSymbol);
    // Keeps the text before and after the value range, so renaming :"old" to new builds :"new";
    // that text is parsed and replaces the literal, and the replacing element is returned.
    String newText = text.substring(0, range.getStartOffset()) + newName + text.substring(range.getEndOffset());
    return stringOrSymbol.replace(RubyElementFactory.createElementFromText(stringOrSymbol, newText));
  }

  @Override
  public String toString() {
    return getClass().getSimpleName() + "(" + myStringOrSymbol.getText() + ")";
  }
}
