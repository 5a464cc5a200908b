// Stand-in for the RegExp plug-in: org.intellij.lang.regexp.RegExpParser.
package org.intellij.lang.regexp;

import com.intellij.lang.ASTNode;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiParser;
import com.intellij.psi.tree.IElementType;

import java.util.EnumSet;

/**
 * Parses regular expressions of a dialect with the given capabilities. The stand-in builds a flat
 * tree: the root holds the tokens as its leaves.
 */
public class RegExpParser implements PsiParser {
  private final EnumSet<RegExpCapability> myCapabilities;

  public RegExpParser(EnumSet<RegExpCapability> capabilities) {
    myCapabilities = capabilities;
  }

  @Override
  public ASTNode parse(IElementType root, PsiBuilder builder) {
    PsiBuilder.Marker marker = builder.mark();
    while (!builder.eof()) builder.advanceLexer();
    marker.done(root);
    return builder.getTreeBuilt();
  }
}
