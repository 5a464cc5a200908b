/*
 * Parses Ruby prefix operators (unary plus, minus, `!` and `~`) by consuming the operator token,
 * recursing on the operand and closing a node around both; with no prefix operator it hands off to
 * DefinedExpression. parseWithLeadPRIMARY works on a primary that has already been parsed, and
 * either extends it into a do-block call or keeps it as it is.
 */
package org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.arg;

import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyStubElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.iterators.BLOCK_CALL;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.ErrorMsg;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RBuilder;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RMarker;

/**
 * NotNull
 * <p/>
 * MATH_TERM
 * : tUPLUS MATH_TERM
 * | tUMINUS MATH_TERM
 * | tEXCLAMATION MATH_TERM tASSGN MATH_TERM
 * | tEXCLAMATION MATH_TERM
 * | tTILDE MATH_TERM
 * | DEFINED_EXPRESSION
 */
class MathTerm implements RubyTokenTypes {
	@NotNull
	public static IElementType parse(final RBuilder b) {
		//       | tUPLUS MATH_TERM  {
		if (b.compare(tUPLUS)) {
			// The marker opens before the operator so the finished node spans it. Recursion
			// handles stacked prefixes: `+-x` gives UNARY_EXPRESSION around NEGATIVE_EXPRESSION
			// around x.
			final RMarker marker = b.mark();
			b.match(tUPLUS);
			// A missing operand only reports an error. The node is still closed, so the consumed
			// operator stays in the tree.
			if (MathTerm.parse(b) == RubyElementTypes.EMPTY_INPUT) {
				b.error(ErrorMsg.EXPRESSION_EXPECTED_MESSAGE);
			}
			marker.done(RubyElementTypes.UNARY_EXPRESSION);
			return RubyElementTypes.UNARY_EXPRESSION;
		}
		//        | tUMINUS MATH_TERM  {
		else if (b.compare(tUMINUS)) {
			final RMarker marker = b.mark();
			b.match(tUMINUS);
			if (MathTerm.parse(b) == RubyElementTypes.EMPTY_INPUT) {
				b.error(ErrorMsg.EXPRESSION_EXPECTED_MESSAGE);
			}
			marker.done(RubyElementTypes.NEGATIVE_EXPRESSION);
			return RubyElementTypes.NEGATIVE_EXPRESSION;
		}
		//        | tEXCLAMATION MATH_TERM [tASSGN MATH_TERM]
		else if (b.compare(tEXCLAMATION)) {
			final RMarker marker = b.mark();
			b.match(tEXCLAMATION);
			// The second marker starts after `!`. For `!a = b` the assignment node then covers
			// only `a = b` and sits inside BOOL_NEGATIVE_EXPRESSION.
			final RMarker marker2 = b.mark();
			if (MathTerm.parse(b) == RubyElementTypes.EMPTY_INPUT) {
				b.error(ErrorMsg.EXPRESSION_EXPECTED_MESSAGE);
			}
			else {
				// The `=` is looked for only when an operand was parsed; with no operand the inner
				// marker is dropped below.
				if (b.compareAndEat(RubyTokenTypes.tASSGN)) {
					if (MathTerm.parse(b) == RubyElementTypes.EMPTY_INPUT) {
						b.error(ErrorMsg.EXPRESSION_EXPECTED_MESSAGE);
					}
					marker2.done(RubyStubElementTypes.ASSIGNMENT_EXPRESSION);
					return marker.done(RubyElementTypes.BOOL_NEGATIVE_EXPRESSION);
				}
			}
			// No assignment followed, so the inner marker is discarded and `!` applies directly to
			// the operand.
			marker2.drop();
			return marker.done(RubyElementTypes.BOOL_NEGATIVE_EXPRESSION);
		}
		//        | tTILDE MATH_TERM
        else if (b.compare(tTILDE)) {
			final RMarker marker = b.mark();
			b.match(tTILDE);
			if (MathTerm.parse(b) == RubyElementTypes.EMPTY_INPUT) {
				b.error(ErrorMsg.EXPRESSION_EXPECTED_MESSAGE);
			}
			marker.done(RubyElementTypes.UNARY_EXPRESSION);
			return RubyElementTypes.UNARY_EXPRESSION;
		}
		//        |  DEFINED_EXPRESSION
		return DefinedExpression.parse(b);
	}

	/**
	 * Takes the marker set before the primary so that a do-block call can wrap it. An empty
	 * primary rolls the marker back and yields EMPTY_INPUT.
	 */
	public static IElementType parseWithLeadPRIMARY(final RBuilder b, final RMarker marker, final IElementType primary) {
		//        | PRIMARY DO_BLOCK
		if (primary != RubyElementTypes.EMPTY_INPUT) {
			if (b.compare(RubyTokenTypes.kDO)) {
				// A do-block call needs both a `do` token and the builder's acceptance. Line
				// breaks are skipped before handing over to BLOCK_CALL.
				if (b.acceptDoBlockCall()) {
					b.passEOLs();
					return BLOCK_CALL.parseWithLeadCOMMAND_OR_OPERATION(b, marker, primary);
				}
			}
			marker.drop();
			//      | PRIMARY
			return primary;
		}
		marker.rollbackTo();
		return RubyElementTypes.EMPTY_INPUT;
	}

}
