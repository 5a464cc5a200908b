/*
 * Routes creation of BODY_STATEMENT nodes to RBodyStatementImpl and passes every other element
 * type to the default ASTFactory.
 */
package org.jetbrains.plugins.ruby.ruby.lang.parser;

import com.intellij.lang.ASTFactory;
import com.intellij.psi.impl.source.tree.CompositeElement;
import com.intellij.psi.impl.source.tree.LazyParseableElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.ILazyParseableElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.blocks.RBodyStatementImpl;

public class RubyASTFactory extends ASTFactory {
  @Override
  @Nullable
  public LazyParseableElement createLazy(@NotNull ILazyParseableElementType type, CharSequence text) {
    // The lazy form receives the body's text so that it can be parsed later.
    if (type == RubyElementTypes.BODY_STATEMENT) return new RBodyStatementImpl(text);

    return super.createLazy(type, text);
  }

  @Override
  @Nullable
  public CompositeElement createComposite(@NotNull IElementType type) {
    // When the node is built directly as a composite rather than from collapsed text, the same
    // class is created with null text.
    if (type == RubyElementTypes.BODY_STATEMENT) return new RBodyStatementImpl(null);

    return super.createComposite(type);
  }
}
