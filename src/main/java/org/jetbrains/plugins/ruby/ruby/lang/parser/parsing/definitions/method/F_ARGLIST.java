/*
 * Parses a method's parameter list. The parenthesized form becomes FUNCTION_ARGUMENT_LIST; the
 * bare form becomes COMMAND_ARGUMENT_LIST and is followed by a statement terminator. parse and
 * parseLambdaArgs both go through parseInner, and the lambda flag changes only the bare form: it
 * passes false to F_ARGS and skips the terminator.
 */
package org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.definitions.method;

import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.bnf.TokenBNF;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.TERM;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RBuilder;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RMarker;

public class F_ARGLIST implements RubyTokenTypes {

    @NotNull
    public static IElementType parse(RBuilder b) {
        return parseInner(b, false);
    }

    @NotNull
    public static IElementType parseLambdaArgs(RBuilder b) {
        return parseInner(b, true);
    }

    private static IElementType parseInner(RBuilder b, boolean insideLambdaMarker) {
        if (b.compareAndEat(TokenBNF.tLPARENS)) {
            // The marker starts after the opening parenthesis, so both parentheses fall outside
            // the list node.
            final RMarker marker = b.mark();
            b.passEOLs();
            F_ARGS.parse(b, true);
            b.passEOLs();
            // Before its ")" the list takes all whitespace and line ends after "(" and before ")", so
            // the parentheses sit right beside it; without the ")" the error stays before the indent.
            if (b.compare(tRPAREN)) {
                marker.setCustomEdgeTokenBinders((tokens, atStreamEdge, getter) -> 0, (tokens, atStreamEdge, getter) -> tokens.size());
            }
            // The node is closed before the closing parenthesis is matched, so ")" stays outside
            // the list, and any error for a missing ")" comes after the node.
            marker.done(RubyElementTypes.FUNCTION_ARGUMENT_LIST);
            b.match(tRPAREN);
            return RubyElementTypes.FUNCTION_ARGUMENT_LIST;
        } else {
            final RMarker marker = b.mark();
            F_ARGS.parse(b, !insideLambdaMarker);
            marker.done(RubyElementTypes.COMMAND_ARGUMENT_LIST);
            // Bare lambda arguments are not followed by a terminator parse.
            if (!insideLambdaMarker) {
                TERM.parse(b);
            }
            return RubyElementTypes.COMMAND_ARGUMENT_LIST;
        }
    }
}
