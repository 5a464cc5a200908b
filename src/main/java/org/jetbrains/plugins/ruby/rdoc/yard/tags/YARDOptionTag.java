package org.jetbrains.plugins.ruby.rdoc.yard.tags;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rdoc.yard.psi.RangeInDocumentFakePsiElement;
import org.jetbrains.plugins.ruby.rdoc.yard.tags.base.YardTagImpl;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.serializable.SerializableType;

/**
 * "@option opts [required, Type] :key description": a key of a method's options hash.
 */
public class YARDOptionTag extends YardTagImpl {
  @NotNull private final String myName;
  @NotNull private final SerializableType myType;
  /**
   * The description is not marked not-null and may be absent.
   */
  private final String myDescription;
  @NotNull private final String myOptionName;
  /**
   * True only when the brackets said the key is required; a missing word means optional.
   */
  private final boolean myRequired;

  /**
   * @param psiElement the key in the comment
   * @param name       the name of the options hash parameter
   * @param optionName the key, without the symbol's colon
   */
  public YARDOptionTag(@Nullable RangeInDocumentFakePsiElement psiElement, @NotNull String name, @NotNull SerializableType type,
                       String description, @NotNull String optionName, boolean required) {
    super(psiElement);
    myName = name;
    myType = type;
    myDescription = description;
    myOptionName = optionName;
    myRequired = required;
  }

  @NotNull
  public String getName() {
    return myName;
  }

  @NotNull
  public String getOptionName() {
    return myOptionName;
  }

  @NotNull
  public SerializableType getType() {
    return myType;
  }

  public String getDescription() {
    return myDescription;
  }

  public boolean isRequired() {
    return myRequired;
  }
}
