/*
 * Parses one item of a multiple-assignment left side. The item is either a parenthesised group,
 * parsed recursively and closed as GROUPED_EXPRESSION, or a plain LHS. Nested parentheses such as
 * `((a, b))` recurse through parseMLHS_ENTRY.
 */
package org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.assignments;

import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RBuilder;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RMarker;

/**
 * NotNull
 * <p/>
 * MLHS_ITEM
 * : tLPAREN MLHS_ENTRY tRPAREN
 * | LHS
 */
class MLHS_ITEM implements RubyTokenTypes {
	@NotNull
	public static IElementType parse(final RBuilder b) {
		if (b.compare(tLPAREN)) {
			final RMarker marker = b.mark();
			b.match(tLPAREN);
			b.passEOLs();
			// If the contents are empty, the group is rolled back including `(`, and the item is
			// retried as a plain LHS.
			if (MLHS_ITEM.parseMLHS_ENTRY(b) != RubyElementTypes.EMPTY_INPUT) {
				b.matchIgnoreEOL(tRPAREN);
				return marker.done(RubyElementTypes.GROUPED_EXPRESSION);
			}
			else {
				marker.rollbackTo();
			}
		}
		return LHS.parse(b);
	}

	/**
	 * Works like parse, but for the contents of a group: it falls back to MLHS.parseMLHS_BASIC
	 * with false instead of LHS.
	 */
	private static IElementType parseMLHS_ENTRY(final RBuilder b) {
		if (b.compare(tLPAREN)) {
			final RMarker marker = b.mark();
			b.match(tLPAREN);
			b.passEOLs();
			if (MLHS_ITEM.parseMLHS_ENTRY(b) != RubyElementTypes.EMPTY_INPUT) {
				// The closing parenthesis is matched with line breaks allowed before it.
				b.matchIgnoreEOL(tRPAREN);
				return marker.done(RubyElementTypes.GROUPED_EXPRESSION);
			}
			else {
				marker.rollbackTo();
			}
		}
		return MLHS.parseMLHS_BASIC(b, false);
	}
}
