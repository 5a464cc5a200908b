// Stand-in for the host platform's com.intellij.psi.tree.ILazyParseableElementType.
package com.intellij.psi.tree;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.lang.PsiBuilderFactory;
import com.intellij.psi.PsiElement;

/**
 * A node type whose contents are parsed only when first asked for.
 */
public class ILazyParseableElementType extends IElementType {
  public ILazyParseableElementType(String debugName, Language language) {
    super(debugName, language);
  }

  protected ILazyParseableElementType(String debugName, Language language, boolean register) {
    super(debugName, language, register);
  }

  /**
   * Parses the chameleon's text and returns the first of the new child nodes.
   */
  public ASTNode parseContents(ASTNode chameleon) {
    return doParseContents(chameleon, chameleon.getPsi());
  }

  /**
   * By default the text is parsed by the parser definition of the type's language.
   */
  protected ASTNode doParseContents(ASTNode chameleon, PsiElement psi) {
    return PsiBuilderFactory.getInstance().parseContents(chameleon, psi != null ? psi.getProject() : null);
  }

  /**
   * The node to create for this type's text, or null to let the host create a plain lazy node.
   */
  public ASTNode createNode(CharSequence text) {
    return null;
  }

  public Language getLanguageForParser(PsiElement psi) {
    return getLanguage();
  }

  /**
   * Whether the tokens lexed when the node was collapsed are used again when it is parsed. The
   * stand-in host always lexes the text anew, which gives the same tokens.
   */
  public boolean reuseCollapsedTokens() {
    return false;
  }
}
