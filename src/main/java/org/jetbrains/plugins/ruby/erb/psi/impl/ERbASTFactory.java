/*
 * Maps ERB element types to their PSI node classes: the comment and Ruby-injection tag types get
 * composite nodes, and any outer-language token type gets a leaf carrying its text.
 */
package org.jetbrains.plugins.ruby.erb.psi.impl;

import com.intellij.lang.ASTFactory;
import com.intellij.psi.impl.source.tree.CompositeElement;
import com.intellij.psi.impl.source.tree.LeafElement;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.erb.ERbElementTypes;
import org.jetbrains.plugins.ruby.erb.psi.IERbOuterElementType;

public class ERbASTFactory extends ASTFactory {

  @Override
  public CompositeElement createComposite(@NotNull final IElementType type) {
    if (type == ERbElementTypes.RHTML_COMMENT_ELEMENT) {
      return new ERbCommentImpl();
    }
    if (type == ERbElementTypes.RHTML_XML_TAG) {
      return new ERbRubyInjectionTagImpl();
    }
    // Any other composite type falls through to null, meaning this factory builds no node for it.
    return null;
  }

  @Override
  public LeafElement createLeaf(@NotNull final IElementType type, @NotNull final CharSequence text) {
    // Matching is by interface rather than identity, so every element type implementing
    // IERbOuterElementType gets the same leaf class.
    if (type instanceof IERbOuterElementType) {
      return new ERbOuterLanguageElementImpl(type, text);
    }
    return null;
  }
}
