/*
 * Lexes a list of PSI comments as one YARD text and maps token positions back to the comments. The
 * constructor drops the first character of each comment, joins the rest with '\n', records where
 * each comment starts in the joined buffer, and starts lexing. Offsets of the current token are
 * resolved by binary search over those starts and converted to offsets in the comments' shared
 * parent. advanceAndCreateFakePsi uses this to build a fake PSI element over the current token,
 * then moves past it.
 */
package org.jetbrains.plugins.ruby.rdoc.yard;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.util.ObjectUtils;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.rdoc.yard.psi.RangeInDocumentFakePsiElement;
import org.jetbrains.plugins.ruby.rdoc.yard.psi.YARDFakePsiFactory;

public class YARDPsiLexer extends YARDLexer {
  private final List<? extends PsiComment> myComments;
  private final int[] myIndents; // start offset of each comment's text in the joined buffer
  /**
   * Parent of the first comment, or null when the list is empty; the other comments are assumed to
   * share it.
   */
  private final PsiElement myCommentsParent;

  public YARDPsiLexer(List<? extends PsiComment> comments) {
    super(true);
    myComments = comments;
    if (myComments.isEmpty()) {
      myCommentsParent = null;
    } else {
      myCommentsParent = myComments.get(0).getParent();
    }
    myIndents = new int[comments.size()];
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < comments.size(); i ++) {
      // For comments "# a" and "# bc", the kept texts are " a" and " bc", the buffer is " a\n bc",
      // and myIndents is [0, 3].
      String s = comments.get(i).getText().substring(1);
      if (sb.length() > 0) sb.append('\n');
      // Recorded after the separator is appended, so each entry points at the comment's first kept
      // character.
      myIndents[i] = sb.length();
      sb.append(s);
    }
    start(sb.toString());
  }

  public PsiElement getCommentsParent() {
    return myCommentsParent;
  }

  /**
   * The +1 restores the character dropped in the constructor. For example, a token at buffer
   * offset 4 lies 1 into comment 1; if that comment starts at 10 in its parent, the result is 10 +
   * 1 + 1 = 12.
   */
  public int getOffsetInParent() {
    int[] psiStart = getPsiStart();
    PsiComment psiElement = myComments.get(psiStart[0]);
    return psiElement.getStartOffsetInParent() + psiStart[1] + 1;
  }

  @NotNull
  public <T extends RangeInDocumentFakePsiElement> T advanceAndCreateFakePsi(@NotNull YARDFakePsiFactory<T> factory) {
    // Comment and start position are read before advance, so the range runs from this token's
    // start to the next token's start, then is shifted to be relative to the comment.
    PsiComment comment = myComments.get(getPsiStart()[0]);
    int position = getOffsetInParent();
    advance();
    T result = factory.createFakePsiElement(comment,
                                            TextRange.create(position, getOffsetInParent()).shiftRight(-comment.getStartOffsetInParent()));
    passEols();
    return result;
  }

  private int[] getPsiStart() {
    int tokenStart = super.getTokenStart();
    int psiLine = find(myIndents, tokenStart);
    return new int[] {psiLine, tokenStart - myIndents[psiLine]};
  }

  /**
   * Finds the last element <code>&lt;= offset</code> in an ascending-ordered array
   *
   * @param indents ordered array to scan
   * @param offset value to find
   * @return index of that element, or 0 if there is none
   */
  static int find(int[] indents, int offset) {
    // The comparator never reports a match, so i is -(insertion point) - 1, where the insertion
    // point is the count of entries <= offset, and -i - 2 is the last such index. With [0, 3] and
    // offset 4, i is -3 and the result is 1; with no such entry the value -1 is clamped to 0.
    int i = ObjectUtils.binarySearch(0, indents.length, k -> indents[k] <= offset ? -1 : 1);
    return Math.max(0, -i - 2);
  }
}
