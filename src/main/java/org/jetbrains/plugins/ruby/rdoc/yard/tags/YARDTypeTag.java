package org.jetbrains.plugins.ruby.rdoc.yard.tags;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rdoc.RDocTokenTypes;
import org.jetbrains.plugins.ruby.rdoc.yard.psi.RangeInDocumentFakePsiElement;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.serializable.SerializableType;
import org.jetbrains.plugins.ruby.rdoc.yard.tags.base.YARDVariableRelatedTag;

/**
 * "@type [Type]": the type of a constant, a variable or an attribute; the name may be empty.
 */
public class YARDTypeTag extends YARDVariableRelatedTag {
  public YARDTypeTag(@Nullable RangeInDocumentFakePsiElement psiElement, @NotNull String name, @NotNull SerializableType type,
                     String description) {
    // TYPE_TAG is what tells this tag apart from the other variable tags, since it adds no fields
    // of its own.
    super(psiElement, name, type, description, RDocTokenTypes.TYPE_TAG);
  }
}
