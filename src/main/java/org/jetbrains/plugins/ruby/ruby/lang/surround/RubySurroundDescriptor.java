/*
 * Supplies the Surround With action for Ruby by turning an editor selection into PSI elements to
 * wrap and listing the surrounders offered. findSurroundCandidates trims whitespace and
 * end-of-line tokens from both ends of the selection to find the first and last significant
 * leaves. getElementsToSurround then lifts these leaves to their shared container. Inside a
 * compound statement it returns the run of sibling statements between them; inside an expression
 * it returns that single expression; in any other container it returns nothing. isExclusive
 * returns false, which lets other descriptors offer their own surrounders as well.
 */
package org.jetbrains.plugins.ruby.ruby.lang.surround;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.lang.surroundWith.SurroundDescriptor;
import com.intellij.lang.surroundWith.Surrounder;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.util.PsiUtilCore;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.RubyLanguage;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RCompoundStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RExpression;
import org.jetbrains.plugins.ruby.ruby.lang.surround.surrounders.RSpecSurrounder;
import org.jetbrains.plugins.ruby.ruby.lang.surround.surrounders.RubyBEGINSurrounder;
import org.jetbrains.plugins.ruby.ruby.lang.surround.surrounders.RubyBeginEndSurrounder;
import org.jetbrains.plugins.ruby.ruby.lang.surround.surrounders.RubyBraceSurrounder;
import org.jetbrains.plugins.ruby.ruby.lang.surround.surrounders.RubyENDSurrounder;
import org.jetbrains.plugins.ruby.ruby.lang.surround.surrounders.RubyIfSurrounder;
import org.jetbrains.plugins.ruby.ruby.lang.surround.surrounders.RubyUnlessSurrounder;
import org.jetbrains.plugins.ruby.ruby.lang.surround.surrounders.RubyWhileSurrounder;

public class RubySurroundDescriptor implements SurroundDescriptor {
  @NotNull
  public PsiElement[] getElementsToSurround(@NotNull final PsiFile file, final int startOffset, final int endOffset) {
    Pair<PsiElement, PsiElement> pair = findSurroundCandidates(file, startOffset, endOffset, RubyLanguage.INSTANCE);
    if (pair == null) return PsiElement.EMPTY_ARRAY;
    PsiElement element1 = pair.first;
    PsiElement element2 = pair.second;

    // When both ends fall in the same leaf, its parent is the container; otherwise the deepest
    // common context of the two leaves is used.
    PsiElement container = element1 != element2 ? PsiTreeUtil.findCommonContext(element1, element2) : element1.getParent();
    if (container instanceof RCompoundStatement) {
      final List<PsiElement> result = new ArrayList<PsiElement>();
      PsiElement current = element1;
      // Climbs from each leaf to the child of the container that holds it, so a selection covering
      // part of a statement widens to the whole statement.
      while (current.getParent() != container) {
        current = current.getParent();
      }
      element1 = current;

      current = element2;
      while (current.getParent() != container) current = current.getParent();
      element2 = current;

      current = element1;
      // Collects siblings from the first to the last statement, whitespace included; if the
      // sibling chain ends first, nothing is surrounded.
      while (true) {
        if (current == null) return PsiElement.EMPTY_ARRAY;
        result.add(current);
        if (current == element2) break;
        current = current.getNextSibling();
      }
      return PsiUtilCore.toPsiElementArray(result);
    } else if (container instanceof RExpression) {
      // A selection inside a single expression wraps that whole expression rather than the
      // selected part of it.
      return new PsiElement[] {container};
    }
    else {
      return PsiElement.EMPTY_ARRAY;
    }
  }

  @Nullable
  public static Pair<PsiElement, PsiElement> findSurroundCandidates(final PsiFile file,
                                                                    int startOffset,
                                                                    int endOffset,
                                                                    final Language language) {
    final FileViewProvider viewProvider = file.getViewProvider();
    PsiElement element1 = viewProvider.findElementAt(startOffset, language);
    // endOffset is exclusive, so the last selected character is at endOffset - 1; a selection from
    // 4 to 10 takes the leaves at offsets 4 and 9.
    PsiElement element2 = viewProvider.findElementAt(endOffset - 1, language);
    if (element1 == null || element2 == null) return null;
    // Moves the start forward past whitespace and end-of-line leaves one at a time, stopping at
    // the first significant leaf or at the end of the file; these steps use file.findElementAt
    // rather than the language-specific lookup.
    while (true) {
      if (!isWhitespaceOrEOL(element1)) break;
      startOffset = element1.getTextRange().getEndOffset();
      final PsiElement next = file.findElementAt(startOffset);
      if (next == null) break;
      element1 = next;
    }
    while (true) {
      if (!isWhitespaceOrEOL(element2)) break;
      endOffset = element2.getTextRange().getStartOffset();
      // Moves the end backward the same way; this check stops at the file start, so findElementAt
      // is never asked for offset -1.
      if (endOffset <= 0) break;
      final PsiElement previous = file.findElementAt(endOffset - 1);
      if (previous == null) break;
      element2 = previous;
    }
    return Pair.create(element1, element2);
  }

  private static boolean isWhitespaceOrEOL(final PsiElement element) {
    // Besides PsiWhiteSpace, leaves of the lexer's tEOL type count as padding to trim.
    if (element instanceof PsiWhiteSpace) return true;
    final ASTNode node = element.getNode();
    return node != null && node.getElementType() == RubyTokenTypes.tEOL;
  }

  @NotNull
  public Surrounder[] getSurrounders() {
    // The surrounders are offered in this order, and a new set is built on each call.
    return new Surrounder[]{
      new RubyBraceSurrounder(),
      new RubyBEGINSurrounder(),
      new RubyENDSurrounder(),
      new RubyIfSurrounder(),
      new RubyWhileSurrounder(),
      new RubyUnlessSurrounder(),
      new RubyBeginEndSurrounder(),
      new RSpecSurrounder()
    };
  }

  public boolean isExclusive() {
    return false;
  }
}
