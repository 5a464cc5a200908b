package org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.iterators;

import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyStubElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.bnf.TokenBNF;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.commands.BRACE_BLOCK;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.primary.PRIMARY;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RBuilder;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RMarker;

/**
 * block_call : command do_block
 *            | block_call ('.' | '::') operation2 [paren_args]
 */
public class BLOCK_CALL implements RubyTokenTypes {
  /**
   * The marker was set before the call, which is already parsed; with the do block after it, it
   * becomes a DO_BLOCK_CALL, and the calls on its result follow, as in "list.map do ... end.sort",
   * with a do block of their own: "list.map do ... end.sort_by do ... end".
   */
  @NotNull
  public static IElementType parseWithLeadCOMMAND_OR_OPERATION(final RBuilder builder, final RMarker marker, final IElementType lead) {
    // Without "do" the marker is dropped, so the lead stays exactly as it was parsed.
    if (!builder.compare(kDO)) {
      marker.drop();
      return lead;
    }
    BRACE_BLOCK.parse(builder);
    final IElementType result = marker.done(RubyStubElementTypes.DO_BLOCK_CALL);
    if (builder.compare(TokenBNF.tCALL) || builder.compare(tfLBRACK)) {
      // The postfix marker opens before the DO_BLOCK_CALL, and the marker for the next do block
      // opens before that. Each "do" in the chain recurses once, and the recursion stops at the
      // first link with no "do" after it.
      final RMarker postfix = marker.precede();
      return parseWithLeadCOMMAND_OR_OPERATION(builder, postfix.precede(), PRIMARY.parsePostfix(builder, postfix, result));
    }
    return result;
  }
}
