package org.jetbrains.plugins.ruby.ruby.codeInsight.usages.impl;

import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RubyTypeProvider;
import org.jetbrains.plugins.ruby.ruby.codeInsight.usages.BlockParameterAccess;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RCodeBlock;

/**
 * A numbered block parameter (_1, _2, ...): it declares itself at its first use inside the block.
 */
public class NumberedBlockParameterAccessImpl extends AccessImpl implements BlockParameterAccess {
  public NumberedBlockParameterAccessImpl(@NotNull RPsiElement usage) {
    super(usage);
  }

  /**
   * Like other block parameters, the scope is the element owning the code block.
   */
  @Override
  @Nullable
  public RPsiElement getScope() {
    // The nearest enclosing code block; null when the usage sits outside any block, and then the
    // scope is null too.
    RCodeBlock block = PsiTreeUtil.getParentOfType(getElement(), RCodeBlock.class);
    return block != null ? (RPsiElement)block.getParent() : null;
  }

  @Override
  @Nullable
  public RType getType() {
    // Without a scope no provider is asked and the type is null; otherwise the first non-null
    // provider answer wins.
    RPsiElement scope = getScope();
    if (scope == null) return null;
    for (RubyTypeProvider provider : RubyTypeProvider.EP_NAME.getExtensionList()) {
      RType type = provider.getBlockParameterType(getElement(), scope);
      if (type != null) return type;
    }
    return null;
  }
}
