package org.jetbrains.plugins.ruby.rdoc.yard.tags.base;

import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rdoc.yard.psi.RangeInDocumentFakePsiElement;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.serializable.SerializableType;

/**
 * A tag about a named value (a parameter, an attribute, a block parameter): its name, its type and a description.
 */
public abstract class YARDVariableRelatedTag extends YardTagImpl {
  @NotNull private final String myName;
  @NotNull private final SerializableType myType;
  /**
   * May be null; toString prints it as empty.
   */
  private final String myDescription;
  @NotNull private final IElementType myTagType;

  protected YARDVariableRelatedTag(@Nullable RangeInDocumentFakePsiElement psiElement, @NotNull String name,
                                   @NotNull SerializableType type, String description, @NotNull IElementType tagType) {
    super(psiElement);
    myName = name;
    myType = type;
    myDescription = description;
    myTagType = tagType;
  }

  @NotNull
  public String getName() {
    return myName;
  }

  @NotNull
  public SerializableType getType() {
    return myType;
  }

  public String getDescription() {
    return myDescription;
  }

  /**
   * @return the tag's token: @param, @attr, @yieldparam or @type
   */
  @NotNull
  public IElementType getTagType() {
    return myTagType;
  }

  @Override
  public String toString() {
    // For name x and description " the count " this prints the token, then "name=x", the type and
    // "description=the count".
    return myTagType + " name=" + myName + " type=" + myType + " description=" + (myDescription != null ? myDescription.trim() : "");
  }
}
