package org.jetbrains.plugins.ruby.rdoc.yard.tags;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rdoc.RDocTokenTypes;
import org.jetbrains.plugins.ruby.rdoc.yard.psi.RangeInDocumentFakePsiElement;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.serializable.SerializableType;
import org.jetbrains.plugins.ruby.rdoc.yard.tags.base.YARDVariableRelatedTag;

/**
 * "@param name [Type] description": a method parameter's type and description.
 */
public class YARDParamTag extends YARDVariableRelatedTag {
  /**
   * Kept apart from the name element the base tag holds, so both the name and the whole tag can be
   * located in the comment; either may be null.
   */
  @Nullable private final RangeInDocumentFakePsiElement myTagElement;

  /**
   * @param psiElement the parameter's name in the comment
   * @param tagElement the whole tag in the comment, from "@param" to its end
   */
  public YARDParamTag(@Nullable RangeInDocumentFakePsiElement psiElement, @NotNull String name, @NotNull SerializableType type,
                      String description, @Nullable RangeInDocumentFakePsiElement tagElement) {
    // PARAM is the token getTagType and toString report for this tag.
    super(psiElement, name, type, description, RDocTokenTypes.PARAM);
    myTagElement = tagElement;
  }

  @Nullable
  public RangeInDocumentFakePsiElement getTagElement() {
    return myTagElement;
  }
}
