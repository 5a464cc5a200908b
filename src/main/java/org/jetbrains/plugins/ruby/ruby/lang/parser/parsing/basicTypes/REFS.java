/*
 * Parses back-references and numbered references, each as a single-token GLOBAL node.
 */
package org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.basicTypes;

import com.intellij.psi.tree.IElementType;

import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyStubElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RBuilder;

public class REFS implements RubyTokenTypes {

  public static IElementType parse(RBuilder builder) {
    // Both kinds build a GLOBAL node, so only the return value tells the caller which kind was
    // seen; EMPTY_INPUT means neither matched and nothing was consumed.
    if (builder.compare(tBACK_REF)) {
      builder.parseSingleToken(tBACK_REF, RubyStubElementTypes.GLOBAL);
      return RubyElementTypes.BACKREF;
    } else if (builder.compare(tNTH_REF)) {
      builder.parseSingleToken(tNTH_REF, RubyStubElementTypes.GLOBAL);
      return RubyElementTypes.NTHREF;
    }
    return RubyElementTypes.EMPTY_INPUT;
  }

}
