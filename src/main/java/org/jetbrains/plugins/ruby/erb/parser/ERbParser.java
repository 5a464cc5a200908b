/*
 * Turns the ERB token stream into a flat tree under the root. Template text and stray tokens are
 * consumed as plain leaves. Each tag start opens a node that runs up to its matching end token:
 * comments end at the comment end, scriptlets at the scriptlet end, and both kinds of expression
 * start at the expression end.
 */
package org.jetbrains.plugins.ruby.erb.parser;

import com.intellij.lang.ASTNode;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiParser;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.plugins.ruby.erb.ERbElementTypes;
import org.jetbrains.plugins.ruby.erb.psi.ERbTokenTypes;

/**
 * Builds the ERB tree: template text stays flat, each {@code <% %>} tag becomes an
 * {@link ERbElementTypes#RHTML_XML_TAG} and each {@code <%# %>} comment an
 * {@link ERbElementTypes#RHTML_COMMENT_ELEMENT}.
 */
public class ERbParser implements PsiParser {

  @Override
  public ASTNode parse(IElementType root, PsiBuilder builder) {
    PsiBuilder.Marker rootMarker = builder.mark();
    while (!builder.eof()) {
      IElementType type = builder.getTokenType();
      if (type == ERbTokenTypes.ERB_COMMENT_START) {
        // The end token has to be the one the lexer gives for this kind of tag, or the node would
        // run on to the end of the file.
        parseTag(builder, ERbElementTypes.RHTML_COMMENT_ELEMENT, ERbTokenTypes.ERB_COMMENT_END);
      }
      else if (type == ERbTokenTypes.ERB_SCRIPTLET_START) {
        parseTag(builder, ERbElementTypes.RHTML_XML_TAG, ERbTokenTypes.ERB_SCRIPTLET_END);
      }
      else if (type == ERbTokenTypes.ERB_EXPRESSION_START || type == ERbTokenTypes.ERB_RAW_EXPRESSION_START) {
        parseTag(builder, ERbElementTypes.RHTML_XML_TAG, ERbTokenTypes.ERB_EXPRESSION_END);
      }
      else {
        // Anything else, including an end token with no start, is consumed as a plain leaf.
        builder.advanceLexer();
      }
    }
    rootMarker.done(root);
    return builder.getTreeBuilt();
  }

  private static void parseTag(PsiBuilder builder, IElementType tagType, IElementType endToken) {
    PsiBuilder.Marker tag = builder.mark();
    builder.advanceLexer();
    // Tokens between the start and the end, such as Ruby code and trim marks, become children of
    // the tag node.
    while (!builder.eof() && builder.getTokenType() != endToken) {
      if (builder.getTokenType() == ERbTokenTypes.FLEX_ERROR) {
        // The error is placed before the bad token, which is still consumed.
        builder.error("'%>' expected");
      }
      builder.advanceLexer();
    }
    if (builder.eof()) {
      // An unclosed tag is closed over what was read, and the error is placed after it.
      tag.done(tagType);
      builder.error("'%>' expected");
      return;
    }
    // The end token is consumed before done, so it belongs inside the tag node.
    builder.advanceLexer();
    tag.done(tagType);
  }
}
