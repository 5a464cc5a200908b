/*
 * Represents the body of a Ruby heredoc and computes its text, including squiggly indentation
 * removal. The closing terminator after the body supplies the identifier. getIdElement walks
 * backwards to the matching opening marker and caches it, and that marker's prefix decides whether
 * the body is squiggly. For a squiggly body, the smallest indentation among non-blank lines is
 * measured and stripped from every line before the lines are joined again. Other bodies keep their
 * text unchanged.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.basicTypes.stringLiterals.heredocs;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.managers.HeredocsManager;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.heredocs.RHeredocId;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.heredocs.RHeredocValue;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.basicTypes.stringLiterals.RStringLiteralBase;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;

public class RHeredocValueImpl extends RStringLiteralBase implements RHeredocValue {
  public RHeredocValueImpl(final ASTNode astNode) {
    super(astNode);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof RubyElementVisitor)
      ((RubyElementVisitor) visitor).visitRHeredocValue(this);
    else super.accept(visitor);
  }

  @Override
  @Nullable
  public String getId() {
    // The terminator is the first sibling after the body that is neither whitespace nor an
    // end-of-line token. Only the two heredoc end token types count, so any other token gives
    // null.
    PsiElement element = getNextSibling();

    while (element != null && (
            (element instanceof PsiWhiteSpace) ||
                    element.getNode().getElementType() == RubyTokenTypes.tEOL)
    ) {
      element = element.getNextSibling();
    }

    if (element != null) {
      IElementType elementType = element.getNode().getElementType();
      if (elementType == RubyTokenTypes.tHEREDOC_END || elementType == RubyTokenTypes.tHEREDOC_INDENTED_END) {
        return element.getText();
      }
    }

    return null;
  }

  @NotNull
  @Override
  public RHeredocId getIdElement() {
    // The result is cached and tied to the found leaf and opening element, so it is recomputed
    // when either of them changes.
    final RHeredocId value = CachedValuesManager.getCachedValue(this, () -> {
      final String myId = getId();

      PsiElement element = this;

      while (element != null) {
        // Walks back one visible leaf at a time. A leaf whose parent is an opening marker is
        // accepted when this body has no terminator identifier or the identifiers are equal, so an
        // earlier marker with a different identifier is passed over.
        element = PsiTreeUtil.prevVisibleLeaf(element);
        if (element != null && (element.getParent() instanceof RHeredocId)) {
          if (myId == null || ((RHeredocId) element.getParent()).getId().equals(myId)) {
            RHeredocId id = (RHeredocId) element.getParent();
            return CachedValueProvider.Result.create(id, element, id);
          }
        }
      }
      // Reached when the walk runs out of leaves, so callers such as isSquiggly get this exception
      // rather than null.
      throw new IllegalStateException("This heredoc value does not have an opening :(; valid=" + isValid());
    });
    return value;
  }

  @Override
  public int getIndent() {
    // Non-squiggly bodies report zero. Otherwise the result is the smallest column width that
    // getIndentForLines finds.
    return isSquiggly() ? getIndentForLines(StringUtil.split((CharSequence) getText(), (CharSequence) "\n")) : 0;
  }

  @NotNull
  @Override
  public List<CharSequence> getContentLines() {
    // The flags drop the newline from each piece and keep empty pieces, so blank lines stay in
    // place and joining with newlines rebuilds the line structure.
    List<CharSequence> lines = StringUtil.split((CharSequence) getText(), (CharSequence) "\n", true, false);
    if (!isSquiggly()) return lines;

    // strip the common indent from each line
    int indent = getIndentForLines(lines);
    List<CharSequence> fixedIndentLines = new ArrayList<>(lines.size());
    for (CharSequence line : lines) {
      fixedIndentLines.add(adaptLineToThisIndent(line, indent));
    }

    return fixedIndentLines;
  }

  @Override
  public String getContent() {
    // Non-squiggly bodies use the inherited content computation.
    if (!isSquiggly()) return super.getContent(); // take existing shortcut

    // strip the common indent from each line
    return StringUtil.join(getContentLines(), "\n");
  }

  /**
   * Depends on getIdElement, so a body without an opening marker throws here.
   */
  private boolean isSquiggly() {
    return HeredocsManager.isSquiggly(getIdElement().getIdPrefix());
  }

  /**
   * Blank lines count as Integer.MAX_VALUE so they never set the minimum. An empty list gives 0,
   * but a list of only blank lines gives Integer.MAX_VALUE. For "    a", "\tb" and "  " the
   * indents are 4, 8 and MAX_VALUE, so the result is 4.
   */
  public static int getIndentForLines(@NotNull List<CharSequence> lines) {
    Optional<Integer>
            tabulation = getCurrentIndents(lines).stream().min(Comparator.<Integer>naturalOrder());

    return tabulation.orElse(0);
  }

  @NotNull
  private static List<Integer> getCurrentIndents(List<CharSequence> lines) {
    List<Integer> lineIndents = new ArrayList<>(lines.size());

    for (CharSequence line : lines) {
      if (StringUtil.isEmptyOrSpaces(line)) {
        lineIndents.add(Integer.MAX_VALUE);
      } else {
        lineIndents.add(getLineIndent(line));
      }
    }

    return lineIndents;
  }

  /**
   * Counts leading columns with a space as 1 and a tab as a flat 8, and stops at the first other
   * character. For example, "\t  x" gives 10.
   */
  public static int getLineIndent(@NotNull CharSequence line) {
    int result = 0;
    for (int i = 0; i < line.length(); i++) {
      char c = line.charAt(i);
      if (c == ' ') {
        result += 1;
      } else if (c == '\t') {
        result += 8;
      } else {
        break;
      }
    }
    return result;
  }

  @NotNull
  private static CharSequence adaptLineToThisIndent(@NotNull CharSequence line, int indent) {
    int i = 0;
    int currentIndent = 0;
    while (i < line.length() && currentIndent < indent) {
      char c = line.charAt(i);
      if (c == ' ') {
        currentIndent += 1;
      } else if (c == '\t') {
        if (currentIndent + 8 > indent) break;

        currentIndent += 8;
      } else {
        break;
      }
      i += 1;
    }

    return line.subSequence(i, line.length());
  }

}
