/*
 * Parses begin ... end into a BEGIN_END_BLOCK_STATEMENT: the keyword, then a body statement inside
 * a scope, then the closing kEND.
 */
package org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.controlStructures;

import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.definitions.method.BODYSTMT;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RBuilder;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RMarker;
import org.jetbrains.plugins.ruby.templates.TemplateIntegrationUtils;

/**
 * begin : <<<kBEGIN bodystmt kEND>>>
 */
public class Begin implements RubyTokenTypes {
  @NotNull
  public static IElementType parse(final RBuilder builder) {
    final RMarker beginMarker = builder.mark();
    builder.match(kBEGIN);
    // The scope opens after kBEGIN and closes only after kEND is matched, so the end tokens from
    // TemplateIntegrationUtils bound the body.
    builder.startScope(TemplateIntegrationUtils.getInstance().getEndTokens());
    BODYSTMT.parse(builder);
    builder.matchIgnoreEOL(kEND);
    builder.finishScope();
    return beginMarker.done(RubyElementTypes.BEGIN_END_BLOCK_STATEMENT);
  }
}
