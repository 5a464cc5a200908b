/*
 * Slim-language token type whose leaf nodes are built as tokens of a delegate type. A missing leaf
 * text is replaced by the stored default. The delegate language's AST factory is tried first, with
 * the platform's default factory used when it returns null.
 */
package org.jetbrains.plugins.slim.psi;

import com.intellij.lang.ASTFactory;
import com.intellij.lang.ASTNode;
import com.intellij.lang.LanguageASTFactory;
import com.intellij.psi.impl.source.tree.LeafElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.ILeafElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.slim.SlimFileType;

public final class SlimWrapperTokenType extends IElementType implements ILeafElementType {

  /**
   * The delegate's language picks the AST factory, and the delegate is the type every created leaf
   * carries.
   */
  @NotNull private final IElementType myDelegate;
  @NotNull private final String myDefaultText;

  public SlimWrapperTokenType(@NotNull final IElementType delegate, @NotNull final CharSequence defaultText) {
    super("Wrapper (" + delegate + ")", SlimFileType.SLIM.getLanguage());
    myDelegate = delegate;
    myDefaultText = defaultText.toString();
  }

  @NotNull
  @Override
  public ASTNode createLeafNode(@Nullable CharSequence leafText) {
    // For the wrappers declared in SlimTokenTypes the default is empty, so a null text yields an
    // empty leaf.
    if (leafText == null) {
      leafText = myDefaultText;
    }
    //noinspection ConstantConditions
    final ASTFactory customFactory = LanguageASTFactory.INSTANCE.forLanguage(myDelegate.getLanguage());
    assert customFactory != null;
    // The leaf is created with the delegate type, not this wrapper, so the resulting node reports
    // the XML type to the rest of the tree.
    final LeafElement customLeaf = customFactory.createLeaf(myDelegate, leafText);
    if (customLeaf != null) {
      return customLeaf;
    }
    return ASTFactory.DefaultFactoryHolder.DEFAULT.createLeaf(myDelegate, leafText);
  }
}
