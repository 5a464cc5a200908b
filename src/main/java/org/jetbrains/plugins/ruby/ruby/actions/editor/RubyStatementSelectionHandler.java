/*
 * Extend-selection step for Ruby expressions, containers and statement clauses. It selects the
 * element from its start to the end of its last leaf, stepping back once past trailing whitespace,
 * and then widens that range to whole lines.
 */
package org.jetbrains.plugins.ruby.ruby.actions.editor;

import com.intellij.codeInsight.editorActions.ExtendWordSelectionHandlerBase;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiWhiteSpace;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RConditionalStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RLBeginStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RLEndStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RWhenCase;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RElseBlock;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.REnsureBlock;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RRescueBlock;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RArgumentList;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RListOfExpressions;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;

public class RubyStatementSelectionHandler extends ExtendWordSelectionHandlerBase {

  @Override
  public boolean canSelect(@NotNull PsiElement e) {
    // Any expression or container qualifies, as do the listed clause and block kinds, so nested
    // statements each give their own selection step.
    return
      e instanceof RExpression||
      e instanceof RContainer||
      e instanceof RConditionalStatement||
      e instanceof RArgumentList||
      e instanceof RListOfExpressions ||
      e instanceof RElseBlock ||
      e instanceof RWhenCase||
      e instanceof RRescueBlock||
      e instanceof REnsureBlock||
      e instanceof RLBeginStatement ||
      e instanceof RLEndStatement;
  }

  @Override
  public List<TextRange> select(@NotNull PsiElement e,
                                @NotNull CharSequence editorText,
                                int cursorOffset,
                                @NotNull Editor editor) {
    PsiElement endElement = e;
    while (endElement.getLastChild() != null) endElement = endElement.getLastChild();
    // Trailing whitespace is skipped only once: the leaf's previous sibling is used and its end is
    // taken as it stands, even if that sibling is composite. If the whitespace has no previous
    // sibling, the range still includes it.
    if (endElement instanceof PsiWhiteSpace) {
      PsiElement prevSibling = endElement.getPrevSibling();
      if (prevSibling != null) endElement = prevSibling;
    }
    TextRange result = new TextRange(e.getTextRange().getStartOffset(), endElement.getTextRange().getEndOffset());
    // The trimmed range goes through expandToWholeLine, which widens it to full lines, and the
    // result is copied into a new ArrayList.
    return new ArrayList<>(expandToWholeLine(editorText, result));
  }
}
