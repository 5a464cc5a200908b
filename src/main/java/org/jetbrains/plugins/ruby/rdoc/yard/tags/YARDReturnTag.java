/*
 * Holds a parsed @return tag: its type and optional description, with the element that the base
 * tag keeps.
 */
package org.jetbrains.plugins.ruby.rdoc.yard.tags;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rdoc.yard.psi.RangeInDocumentFakePsiElement;
import org.jetbrains.plugins.ruby.rdoc.yard.tags.base.YardTagImpl;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.serializable.SerializableType;

/**
 * "@return [Type] description": what the method returns.
 */
public class YARDReturnTag extends YardTagImpl {
  @NotNull private final SerializableType myType;
  /**
   * May be null when the tag has no description; toString allows for that.
   */
  private final String myDescription;

  public YARDReturnTag(@Nullable RangeInDocumentFakePsiElement psiElement, @NotNull SerializableType type, String description) {
    super(psiElement);
    myType = type;
    myDescription = description;
  }

  @NotNull
  public SerializableType getType() {
    return myType;
  }

  public String getDescription() {
    return myDescription;
  }

  @Override
  public String toString() {
    // A null description prints as empty and a present one is trimmed, so " the count\n" shows as
    // "description=the count".
    return "@return type=" + myType + " description=" + (myDescription != null ? myDescription.trim() : "");
  }
}
