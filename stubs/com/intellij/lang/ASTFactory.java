// Stand-in for the host platform's com.intellij.lang.ASTFactory.
package com.intellij.lang;

import com.intellij.psi.PsiElement;
import com.intellij.psi.TokenType;
import com.intellij.psi.impl.source.tree.CompositeElement;
import com.intellij.psi.impl.source.tree.FileElement;
import com.intellij.psi.impl.source.tree.LazyParseableElement;
import com.intellij.psi.impl.source.tree.LeafElement;
import com.intellij.psi.impl.source.tree.LeafPsiElement;
import com.intellij.psi.impl.source.tree.PsiCommentImpl;
import com.intellij.psi.impl.source.tree.PsiWhiteSpaceImpl;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.IFileElementType;
import com.intellij.psi.tree.ILazyParseableElementType;
import com.intellij.psi.tree.ILeafElementType;

/**
 * Makes the nodes of the tree. A language may register its own factory ("lang.ast.factory");
 * whatever it returns null for is made by the default one.
 */
public abstract class ASTFactory {
  public LazyParseableElement createLazy(ILazyParseableElementType type, CharSequence text) {
    return null;
  }

  public CompositeElement createComposite(IElementType type) {
    return null;
  }

  public LeafElement createLeaf(IElementType type, CharSequence text) {
    return null;
  }

  public static LazyParseableElement lazy(ILazyParseableElementType type, CharSequence text) {
    ASTNode own = type.createNode(text);
    // A node of another class from createNode is dropped here and the factories are asked instead;
    // the platform casts and returns it.
    if (own instanceof LazyParseableElement) return (LazyParseableElement)own;
    ASTFactory custom = LanguageASTFactory.INSTANCE.forLanguage(type.getLanguage());
    LazyParseableElement node = custom == null ? null : custom.createLazy(type, text);
    return node != null ? node : DefaultFactoryHolder.DEFAULT.createLazy(type, text);
  }

  public static CompositeElement composite(IElementType type) {
    // Unlike the platform, this stub does not let an ICompositeElementType make its own node;
    // every type goes to the language's factory or the default one.
    ASTFactory custom = LanguageASTFactory.INSTANCE.forLanguage(type.getLanguage());
    CompositeElement node = custom == null ? null : custom.createComposite(type);
    return node != null ? node : DefaultFactoryHolder.DEFAULT.createComposite(type);
  }

  public static LeafElement leaf(IElementType type, CharSequence text) {
    if (type instanceof ILeafElementType) {
      return (LeafElement)((ILeafElementType)type).createLeafNode(text);
    }
    ASTFactory custom = LanguageASTFactory.INSTANCE.forLanguage(type.getLanguage());
    LeafElement node = custom == null ? null : custom.createLeaf(type, text);
    return node != null ? node : DefaultFactoryHolder.DEFAULT.createLeaf(type, text);
  }

  public static LeafElement whitespace(CharSequence text) {
    return new PsiWhiteSpaceImpl(text);
  }

  /** The factory used when a language's own factory makes nothing. */
  public static final class DefaultFactoryHolder {
    public static final ASTFactory DEFAULT = new DefaultFactory();

    private DefaultFactoryHolder() {
    }
  }

  private static final class DefaultFactory extends ASTFactory {
    @Override
    public LazyParseableElement createLazy(ILazyParseableElementType type, CharSequence text) {
      if (type instanceof IFileElementType) return new FileElement(type, text);
      return new LazyParseableElement(type, text);
    }

    @Override
    public CompositeElement createComposite(IElementType type) {
      if (type instanceof IFileElementType) return new FileElement(type, null);
      return new CompositeElement(type);
    }

    @Override
    public LeafElement createLeaf(IElementType type, CharSequence text) {
      // Outer-language tokens get a plain LeafPsiElement here, where the platform's default
      // factory gives them an outer language element.
      if (type == TokenType.WHITE_SPACE) return new PsiWhiteSpaceImpl(text);
      ParserDefinition definition = LanguageParserDefinitions.INSTANCE.forLanguage(type.getLanguage());
      if (definition != null) {
        if (definition.getWhitespaceTokens().contains(type)) return new PsiWhiteSpaceImpl(type, text);
        if (definition.getCommentTokens().contains(type)) return new PsiCommentImpl(type, text);
      }
      return new LeafPsiElement(type, text);
    }
  }

}
