/*
 * Parses a while loop into one WHILE_STATEMENT node, made of the keyword, any line ends after it,
 * the condition, an optional do, the body, and then end. Everything after the keyword is parsed
 * inside a scope that is opened with the template end tokens and closed before the node is done.
 */
package org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.controlStructures;

import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.COMPSTMT;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RBuilder;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RMarker;
import org.jetbrains.plugins.ruby.templates.TemplateIntegrationUtils;

public class While implements RubyTokenTypes {

  @NotNull
  public static IElementType parse(RBuilder b) {
    final RMarker m = b.mark();
    b.match(kWHILE);
    b.passEOLs();
    b.startScope(TemplateIntegrationUtils.getInstance().getEndTokens());
    Condition.parse(b);
    DO.parse(b);
    // The body stops at kEND, and the end keyword is then matched past any line ends.
    COMPSTMT.parse(b, kEND);
    b.matchIgnoreEOL(kEND);
    b.finishScope();
    m.done(RubyElementTypes.WHILE_STATEMENT);
    return RubyElementTypes.WHILE_STATEMENT;
  }
}
