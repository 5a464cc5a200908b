package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.blocks;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.LiteralTextEscaper;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiLanguageInjectionHost;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.IncorrectOperationException;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.TypeInferenceContext;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyElementFactory;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RCompoundStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPsiElementBaseImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;

/**
 * A sequence of statements (a body). Its text may host injected code, which is written back by
 * reparsing the new text as Ruby.
 */
public class RCompoundStatementImpl extends RPsiElementBaseImpl implements RCompoundStatement {
  public RCompoundStatementImpl(@NotNull final ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull final PsiElementVisitor visitor) {
    if (visitor instanceof RubyElementVisitor) {
      ((RubyElementVisitor)visitor).visitRCompoundStatement(this);
    }
    else {
      super.accept(visitor);
    }
  }

  /**
   * The Ruby elements among the children, in order; a child of another language that holds Ruby code (Slim in Ruby)
   * gives the statements in it.
   */
  @Override
  @NotNull
  public List<RPsiElement> getStatements() {
    final List<RPsiElement> statements = new ArrayList<>();
    // Siblings are walked in text order. Children that are neither Ruby elements nor statement
    // providers are skipped.
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      // A provider's statements are spliced in at its position, so the text order is kept.
      if (child instanceof RPsiElement) statements.add((RPsiElement)child);
      else if (child instanceof RStatementsProvider) statements.addAll(((RStatementsProvider)child).findStatements());
    }
    return statements;
  }

  /**
   * Removes one of the statements.
   */
  public void removeStatement(@NotNull final PsiElement statement) throws IncorrectOperationException {
    RubyPsiUtil.removeElements(statement);
  }

  @Override
  @NotNull
  public RType getType() {
    return TypeInferenceContext.getCachedOrComputeType(this);
  }

  @Override
  public boolean isValidHost() {
    // Every compound statement accepts injection; its content is not checked.
    return true;
  }

  /**
   * Replaces the statements with those of the given text, parsed as Ruby; the element stays the
   * same.
   */
  @Override
  public PsiLanguageInjectionHost updateText(@NotNull final String text) {
    // The text is parsed with this file's language level, so it is read under the same syntax
    // rules as the host.
    final RFile file = RubyElementFactory.createRubyFile(getProject(), text, RubyPsiUtil.getLanguageLevel(this));
    final RCompoundStatement parsed = file != null ? PsiTreeUtil.findChildOfType(file, RCompoundStatement.class) : null;
    // No file, or a file with no compound statement, means the text gave no statements to take
    // over.
    if (parsed == null) {
      throw new IncorrectOperationException("Cannot parse statements: " + text);
    }
    // The children move into the existing node, so this element and references to it stay valid.
    // Callers get this element back, not a new one.
    getNode().replaceAllChildrenToChildrenOf(parsed.getNode());
    return this;
  }

  /**
   * The text is taken as it is, one character for one.
   */
  @Override
  @NotNull
  public LiteralTextEscaper<RCompoundStatementImpl> createLiteralTextEscaper() {
    return new LiteralTextEscaper<>(this) {
      @Override
      public boolean decode(@NotNull final TextRange rangeInsideHost, @NotNull final StringBuilder outChars) {
        // There is no unescaping: the decoded text is the host text in the range, character for
        // character, so decode never fails.
        outChars.append(rangeInsideHost.substring(myHost.getText()));
        return true;
      }

      @Override
      public int getOffsetInHost(final int offsetInDecoded, @NotNull final TextRange rangeInsideHost) {
        // This is an identity mapping: decoded offset 3 in a range starting at 10 is host offset
        // 13. The end offset itself is allowed, so a position after the last character still maps.
        // Anything beyond it gives -1.
        final int offset = rangeInsideHost.getStartOffset() + offsetInDecoded;
        return offset <= rangeInsideHost.getEndOffset() ? offset : -1;
      }

      @Override
      public boolean isOneLine() {
        // Injected code in a body may span several lines.
        return false;
      }
    };
  }
}
