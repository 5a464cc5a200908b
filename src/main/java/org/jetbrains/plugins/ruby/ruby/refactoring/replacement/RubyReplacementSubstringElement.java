/*
 * Represents part of a string literal selected for introduce refactorings. The selected text
 * becomes a string literal of its own in the declaration. In each literal that holds the text, the
 * matched part is replaced by an interpolation of the new name. Occurrences are kept as
 * literal-to-range pairs in a lazily built, insertion-ordered map with the selected literal first.
 * getOccurrences and replaceOccurrences both read that one map.
 */
package org.jetbrains.plugins.ruby.ruby.refactoring.replacement;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.refactoring.RubyRefactoringUtil;
import org.jetbrains.plugins.ruby.ruby.refactoring.common.RefactoringPsiHelper;

/**
 * A part of a string literal to take out: it becomes a string of its own, and is put back in
 * the literals through #{name}.
 */
public class RubyReplacementSubstringElement extends RubyReplacementBase {
  @NotNull
  private final RPsiElement myLiteral;
  @NotNull
  private final String mySelectedText;
  @NotNull
  private final TextRange myRange;
  /**
   * Each literal maps to the range of its match, relative to the literal's own start. The map
   * stays null until it is first requested.
   */
  @Nullable
  private Map<PsiElement, TextRange> myOccurrences;

  /**
   * @param range the selected part, relative to the literal
   */
  public RubyReplacementSubstringElement(@NotNull PsiElement element,
                                         @NotNull RPsiElement literal,
                                         @Nullable RPsiElement searchScope,
                                         @NotNull String selectedText,
                                         @NotNull TextRange range) {
    super(element, searchScope);
    myLiteral = literal;
    mySelectedText = selectedText;
    myRange = range;
  }

  @Override
  @NotNull
  public RPsiElement getExpression() {
    // Unlike the whole-expression case, this never returns null.
    return myLiteral;
  }

  @NotNull
  private Map<PsiElement, TextRange> getOccurrenceRanges() {
    if (myOccurrences == null) {
      Map<PsiElement, TextRange> occurrences = new LinkedHashMap<>();
      // The selected literal goes in first so it stays first in iteration. putIfAbsent keeps the
      // selected range for it and keeps only the first reported range for any other literal.
      occurrences.put(myLiteral, myRange);
      for (Map.Entry<PsiElement, TextRange> entry : RubyRefactoringUtil.getSubstringOccurrences(mySelectedText, mySearchScope).entrySet()) {
        occurrences.putIfAbsent(entry.getKey(), entry.getValue());
      }
      myOccurrences = occurrences;
    }
    return myOccurrences;
  }

  @Override
  @NotNull
  public List<PsiElement> getOccurrences() {
    return new ArrayList<>(getOccurrenceRanges().keySet());
  }

  @Override
  @NotNull
  public String getExtractedText(@NotNull String name, boolean isNamedParameter, boolean isListAllowed) {
    String text = myLiteral.getText();
    // The literal's first character decides the quote. A literal starting with ' or " keeps that
    // quote; anything else, or an empty text, gets double quotes. For 'abc def' with def selected,
    // the value is 'def'.
    char quote = text.isEmpty() ? '"' : text.charAt(0);
    String value = quote == '\'' || quote == '"' ? quote + mySelectedText + quote : "\"" + mySelectedText + "\"";
    return declaration(name, value, isNamedParameter);
  }

  @Override
  public void replaceOccurrences(@NotNull Project project, @NotNull String name, boolean replaceAll) {
    Map<PsiElement, TextRange> occurrences = getOccurrenceRanges();
    for (Map.Entry<PsiElement, TextRange> entry : occurrences.entrySet()) {
      PsiElement literal = entry.getKey();
      // Without replaceAll only the selected literal changes, though the whole map is still built.
      if (!replaceAll && literal != myLiteral) continue;
      if (!literal.isValid()) continue;
      String text = literal.getText();
      TextRange range = entry.getValue();
      // For "hello world" with range 7..12 and the name w, the result is "hello #{w}".
      String newText = text.substring(0, range.getStartOffset()) + "#{" + name + "}" + text.substring(range.getEndOffset());
      // Single-quoted strings do not interpolate, so the literal is rebuilt in double quotes. The
      // end quotes are dropped and each side of the match is re-escaped. For example, 'it x' with
      // x replaced by the name n becomes "it #{n}".
      if (text.startsWith("'")) {
        newText = "\"" + toDoubleQuotedBody(text.substring(1, range.getStartOffset())) + "#{" + name + "}" +
                  toDoubleQuotedBody(text.substring(range.getEndOffset(), text.length() - 1)) + "\"";
      }
      RefactoringPsiHelper.replaceExpressionWithText(project, literal, newText);
    }
  }

  @NotNull
  private static String toDoubleQuotedBody(@NotNull String body) {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < body.length(); i++) {
      char c = body.charAt(i);
      // A backslash before ' or another backslash is a single-quote escape, so only the escaped
      // character is kept. Any other backslash stays as a plain character.
      if (c == '\\' && i + 1 < body.length() && (body.charAt(i + 1) == '\'' || body.charAt(i + 1) == '\\')) {
        c = body.charAt(++i);
      }
      // The characters ", \ and #, which have a special meaning inside double quotes, get a
      // backslash. For example, the body a\'b# becomes a'b\#.
      if (c == '"' || c == '\\' || c == '#') sb.append('\\');
      sb.append(c);
    }
    return sb.toString();
  }
}
