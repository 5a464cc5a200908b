/*
 * Base for tags that carry a name and a list of nested tags, both given by the subclass at
 * construction.
 */
package org.jetbrains.plugins.ruby.rdoc.yard.tags.base;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rdoc.yard.YARDTag;
import org.jetbrains.plugins.ruby.rdoc.yard.psi.RangeInDocumentFakePsiElement;

/**
 * A directive that names something and holds tags of its own (@!attribute, @!method, @overload).
 */
public abstract class YARDCompositeTag extends YardTagImpl {
  @NotNull private final String myName;
  @NotNull private final List<YARDTag> myChildTags;

  protected YARDCompositeTag(@Nullable RangeInDocumentFakePsiElement psiElement, @NotNull String name, @NotNull List<YARDTag> childTags) {
    super(psiElement);
    myName = name;
    // The list is kept as given, not copied, so later changes the caller makes to it show in
    // getChildTags.
    myChildTags = childTags;
  }

  @NotNull
  public String getName() {
    return myName;
  }

  @NotNull
  public List<YARDTag> getChildTags() {
    // Callers get a read-only view that still follows the stored list.
    return Collections.unmodifiableList(myChildTags);
  }
}
