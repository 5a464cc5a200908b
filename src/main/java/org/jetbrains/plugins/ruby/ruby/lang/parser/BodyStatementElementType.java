/*
 * Element type for a body-statement node that can be parsed lazily and reparsed in place.
 * parseNode either steps over one embedded lazy token or runs the full BODYSTMT grammar.
 * isParsable decides whether edited text may be reparsed inside this node alone. createNode builds
 * the node directly from the raw text.
 */
package org.jetbrains.plugins.ruby.ruby.lang.parser;

import com.intellij.embedding.EmbeddedLazyParseableElementType;
import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.RubyLanguage;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.definitions.method.BODYSTMT;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RBuilder;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.blocks.RBodyStatementImpl;

public class BodyStatementElementType extends RubyReparsableType {

  /**
   * Set once in the constructor and returned unchanged by reuseCollapsedTokens.
   */
  private final boolean myReuseCollapsedTokens;

  public BodyStatementElementType(boolean reuseCollapsedTokens) {
    super("Body statement");
    myReuseCollapsedTokens = reuseCollapsedTokens;
  }

  @Override
  protected void parseNode(@NotNull RBuilder rBuilder) {
    // An embedded lazy-parseable token is consumed as a single unit instead of being parsed as
    // statements.
    if (rBuilder.getTokenType() instanceof EmbeddedLazyParseableElementType) {
      rBuilder.advanceLexer();
    } else {
      BODYSTMT.parseReal(rBuilder);
    }
  }

  @Nullable
  public ASTNode createNode(CharSequence text) {
    return new RBodyStatementImpl(text);
  }

  /**
   * Text starting with "::" or "<" is refused, as is any text whose begin/end balance is not zero,
   * so an edit that adds or drops a block keyword is not reparsed here.
   */
  public boolean isParsable(@NotNull final CharSequence buffer, @NotNull final Language fileLanguage, @NotNull final Project project) {
    return
      fileLanguage == RubyLanguage.INSTANCE &&
      !StringUtil.startsWith(buffer, "::") &&
      !StringUtil.startsWith(buffer, "<") &&
      RubyPsiUtil.getBeginEndBalance(buffer) == 0;
  }

  @Override
  public boolean reuseCollapsedTokens() {
    return myReuseCollapsedTokens;
  }
}
