/*
 * Parses a Ruby class definition once the parser stands on "class". It produces either a CLASS
 * node, holding a NAME child and an optional SUPER_CLASS child, or an OBJECT_CLASS node for "class
 * << obj", with the object wrapped in CLASS_OBJECT. Both forms then parse the body and "end"
 * inside a scope whose stopper tokens come from TemplateIntegrationUtils. Missing parts are
 * reported as errors, but every node is still closed.
 */
package org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.definitions;

import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyStubElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.EXPR;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.arg.ARG;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.definitions.method.BODYSTMT;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.ErrorMsg;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RBuilder;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RMarker;
import org.jetbrains.plugins.ruby.templates.TemplateIntegrationUtils;

/**
 * class : <<<kCLASS cpath superclass bodystmt kEND>>>           CLASS
 *       | <<<kCLASS tLSHFT expr term bodystmt kEND>>>           OBJECT_CLASS
 * superclass : '<' expr_value term | none
 */
public class ClassDefinition implements RubyTokenTypes {
  @NotNull
  public static IElementType parse(RBuilder b) {
    // This marker is set before "class", so the finished node spans from the keyword through "end"
    // and takes the type chosen by the branch below.
    final RMarker m = b.mark();
    b.match(kCLASS);
    // Both branches reach finishScope, so this push and its pop stay balanced. While the scope is
    // open, isScopeStopper reports the template end tokens to error recovery.
    b.startScope(TemplateIntegrationUtils.getInstance().getEndTokens());
    final IElementType type;
    // compareAndEat consumes "<<" only when it is present, so for "class Name" the lexer is
    // untouched when the else branch runs.
    if (b.compareAndEat(tLSHFT)) {
      final RMarker objectMarker = b.mark();
      // Even when no expression follows, a CLASS_OBJECT node is built, with the error inside it.
      if (EXPR.parse(b) == RubyElementTypes.EMPTY_INPUT) b.error(ErrorMsg.EXPRESSION_EXPECTED_MESSAGE);
      objectMarker.done(RubyElementTypes.CLASS_OBJECT);
      type = RubyStubElementTypes.OBJECT_CLASS;
    }
    else {
      final RMarker nameMarker = b.mark();
      // NAME is closed even when CPATH consumed nothing, so broken input keeps the same tree
      // shape.
      if (CPATH.parse(b) == RubyElementTypes.EMPTY_INPUT) b.error(ErrorMsg.expected("Class name"));
      nameMarker.done(RubyElementTypes.NAME);
      // For "class A < B", the "<" is eaten and B alone becomes the SUPER_CLASS node.
      if (b.compareAndEat(tLT)) {
        final RMarker superMarker = b.mark();
        if (ARG.parse(b) == RubyElementTypes.EMPTY_INPUT) b.error(ErrorMsg.EXPRESSION_EXPECTED_MESSAGE);
        superMarker.done(RubyElementTypes.SUPER_CLASS);
      }
      type = RubyStubElementTypes.CLASS;
    }
    BODYSTMT.parse(b);
    // Line ends before "end" are skipped. A missing "end" gives an error and nothing is consumed.
    b.matchIgnoreEOL(kEND);
    b.finishScope();
    return m.done(type);
  }
}
