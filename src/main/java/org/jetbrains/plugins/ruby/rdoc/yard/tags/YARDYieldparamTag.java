/*
 * Makes the @yieldparam tag, a named and typed value tag whose name, type and description are kept
 * by its base class.
 */
package org.jetbrains.plugins.ruby.rdoc.yard.tags;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rdoc.RDocTokenTypes;
import org.jetbrains.plugins.ruby.rdoc.yard.psi.RangeInDocumentFakePsiElement;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.serializable.SerializableType;
import org.jetbrains.plugins.ruby.rdoc.yard.tags.base.YARDVariableRelatedTag;

/**
 * "@yieldparam name [Type] description": a parameter that the method passes to its block.
 */
public class YARDYieldparamTag extends YARDVariableRelatedTag {
  public YARDYieldparamTag(@Nullable RangeInDocumentFakePsiElement psiElement, @NotNull String name, @NotNull SerializableType type,
                           String description) {
    // getTagType and toString report this fixed YIELD_PARAM token, which tells this tag apart from
    // the @param and @type tags that share the base.
    super(psiElement, name, type, description, RDocTokenTypes.YIELD_PARAM);
  }
}
