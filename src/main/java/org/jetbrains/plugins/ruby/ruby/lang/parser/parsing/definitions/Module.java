/*
 * Parses a module definition into a MODULE node, made of the module keyword, a NAME node wrapping
 * the path parsed by CPATH, the body through BODYSTMT, and then end. The name and the body are
 * parsed inside a scope that is opened with the template end tokens and closed before the node is
 * done.
 */
package org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.definitions;

import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyStubElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.definitions.method.BODYSTMT;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.ErrorMsg;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RBuilder;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RMarker;
import org.jetbrains.plugins.ruby.templates.TemplateIntegrationUtils;

public class Module implements RubyTokenTypes {
  @NotNull
  public static IElementType parse(RBuilder b) {
    RMarker m = b.mark();
    b.match(kMODULE);
    b.startScope(TemplateIntegrationUtils.getInstance().getEndTokens());
    RMarker nameMarker = b.mark();
    // When no path can be parsed, an error is added but the NAME node is still closed (empty) and
    // the body is still parsed, so the following tokens stay inside the module.
    if (CPATH.parse(b) == RubyElementTypes.EMPTY_INPUT) b.error(ErrorMsg.expected(RBundle.message("parsing.module.name")));
    nameMarker.done(RubyElementTypes.NAME);
    BODYSTMT.parse(b);
    b.matchIgnoreEOL(kEND);
    b.finishScope();
    m.done(RubyStubElementTypes.MODULE);
    return RubyStubElementTypes.MODULE;
  }
}
