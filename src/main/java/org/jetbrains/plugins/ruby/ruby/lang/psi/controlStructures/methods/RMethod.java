/*
 * PSI contract for a Ruby method definition, which is also a named element and a container. It
 * exposes the name, the argument list with its arguments and ArgumentInfo summaries, visibility,
 * YARD tags and annotation data. The accessors for types and options read from comments are all
 * deprecated.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNameIdentifierOwner;
import com.intellij.util.IncorrectOperationException;

import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rdoc.yard.YARDTag;
import org.jetbrains.plugins.ruby.ruby.codeInsight.annotations.MethodAnnotationData;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.serializable.SerializableType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.names.RName;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;

public interface RMethod extends PsiNameIdentifierOwner, RContainer {
  /**
   * Shared zero-length array, so callers can return an empty result without allocating a new
   * array.
   */
  RMethod[] EMPTY_ARRAY = new RMethod[0];

  @NonNls String INITIALIZE = "initialize";
  @NonNls String NEW = "new";
  @NonNls String CLASS = "class";
  String SEVERAL_VARIANTS = "*several_variants";

  boolean isDeprecated();

  @Nullable
  RName getMethodName();

  @Nullable
  public RArgumentList getArgumentList();

  boolean isConstructor();

  String getPresentableName(boolean inYARDFormat);

  public List<RArgument> getArguments();

  @NotNull
  public List<ArgumentInfo> getArgumentInfos();

  @NotNull
  public List<YARDTag> getYARDTags();

  public Visibility getVisibility();

  @NotNull
  public MethodAnnotationData getAnnotationData();

  @NotNull
  @Deprecated
  public SerializableType getCommentReturnType();

  @NotNull
  @Deprecated
  public List<SerializableType> getYieldParamTypes();

  @Deprecated
  public List<OptionInfo> getOptionInfos();

  @Deprecated
  public RType getReturnTypeFromComment();

  /**
   * Renames the method, as {@link #setName(String)}.
   */
  default PsiElement setName_2(@NonNls @NotNull String name) throws IncorrectOperationException {
    // Only forwards to setName, so its result and any IncorrectOperationException pass through
    // unchanged.
    return setName(name);
  }
}
