/*
 * Combines up to two sources of type information about a Ruby method, a Sorbet signature and YARD
 * documentation data, with a Rails deprecation flag, all fixed at construction. Most type queries
 * ask the Sorbet signature first and fall back to the YARD data only when Sorbet gives nothing.
 * The yield return type has no YARD fallback. In a Sorbet signature, the block's proc type is
 * taken to be the last typed parameter, and both yield helpers get it through getBlockProcType.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.annotations;

import com.intellij.util.containers.ContainerUtil;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.signature.RSignature;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.ProcType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.serializable.SerializableType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.serializable.SerializableTypeUtil;

public class MethodAnnotationDataImpl implements MethodAnnotationData {

  @Nullable private final YARDMethodData myYARDMethodData;
  private final boolean myRailsDeprecationValue;
  @Nullable private final RSignature mySorbetSignature;


  public MethodAnnotationDataImpl(@Nullable YARDMethodData yardMethodData, boolean railsDeprecationValue, @Nullable RSignature sorbetSignature) {
    myYARDMethodData = yardMethodData;
    myRailsDeprecationValue = railsDeprecationValue;
    mySorbetSignature = sorbetSignature;
  }

  /**
   * Sorbet wins when it declares this name; otherwise the YARD parameter type is used, and null
   * means neither source knows the name.
   */
  @Override
  @Nullable
  public SerializableType getParameterType(@NotNull String parameterName) {
    return Optional.ofNullable(getTypeFromSorbet(parameterName, getSorbetSignature()))
      .orElseGet(() -> Optional.ofNullable(getYARDMethodData())
        .map(d -> d.getParameterType(parameterName))
        .orElse(null));
  }

  /**
   * A null name skips the by-name lookup. The fallback wraps the YARD yield types into a proc type
   * whose arguments are all named "_" and whose return is EMPTY. For example, yield types
   * [Integer, String] give a proc taking two "_" arguments. No YARD data or no yield types gives
   * null.
   */
  @Override
  @Nullable
  public SerializableType getBlockParameterType(@Nullable String parameterName) {
    final SerializableType typeByName = Optional.ofNullable(parameterName).map(this::getParameterType).orElse(null);
    if (typeByName != null) {
      return typeByName;
    }

    final YARDMethodData data = getYARDMethodData();
    if (data == null) {
      return null;
    }
    final List<SerializableType> blockParamTypes = data.getYieldParamTypes();
    if (blockParamTypes.isEmpty()) {
      return null;
    }

    return SerializableTypeUtil.createProcType(
      SerializableTypeUtil.EMPTY,
      new RSignature(
        ContainerUtil.map(blockParamTypes, type -> new RSignature.TypedArgument("_", type)),
        SerializableTypeUtil.EMPTY)
    );
  }

  /**
   * A Sorbet signature whose last parameter is not a proc type gives null here, so the YARD list
   * is used; the result is never null and is empty when both sources lack yield types.
   */
  @Override
  @NotNull
  public List<SerializableType> getYieldParameterTypes() {
    return Optional.ofNullable(getYieldTypesFromSorbet(getSorbetSignature())).orElseGet(
      () -> Optional.ofNullable(getYARDMethodData()).map(YARDMethodData::getYieldParamTypes).orElse(Collections.emptyList()));
  }

  /**
   * Only the Sorbet block type supplies this, so a method documented only by YARD gets null.
   */
  @Override
  @Nullable
  public SerializableType getYieldReturnType() {
    return Optional.ofNullable(getYieldReturnTypeFromSorbet(getSorbetSignature())).orElse(null);
  }

  /**
   * If the signature is absent or its return type is null, the Optional becomes empty and the YARD
   * return type is used, then EMPTY, so callers never get null.
   */
  @Override
  @NotNull
  public SerializableType getReturnType() {
    return Optional.ofNullable(getSorbetSignature())
      .map(RSignature::getReturnType)
      .orElseGet(() -> Optional.ofNullable(getYARDMethodData())
        .map(YARDMethodData::getReturnType)
        .orElse(SerializableTypeUtil.EMPTY));
  }

  @Nullable
  @Override
  public YARDMethodData getYARDMethodData() {
    return myYARDMethodData;
  }

  @Nullable
  @Override
  public RSignature getSorbetSignature() {
    return mySorbetSignature;
  }

  @Override
  public boolean getRailsDeprecationValue() {
    return myRailsDeprecationValue;
  }

  /**
   * Matches the exact argument name against the signature's typed arguments; null when the
   * signature is absent or has no argument of that name.
   */
  @Nullable
  private static SerializableType getTypeFromSorbet(@NotNull String argName, @Nullable RSignature signature) {
    if (signature == null) {
      return null;
    }
    return signature.getParameterTypes().stream()
      .filter(it -> argName.equals(it.name))
      .map(it -> it.type)
      .findAny()
      .orElse(null);
  }

  @Nullable
  private static List<SerializableType> getYieldTypesFromSorbet(@Nullable RSignature signature) {
    final ProcType<SerializableType> blockType = getBlockProcType(signature);
    return blockType != null ? blockType.getParameterTypes() : null;
  }

  @Nullable
  private static SerializableType getYieldReturnTypeFromSorbet(@Nullable RSignature signature) {
    final ProcType<SerializableType> blockType = getBlockProcType(signature);
    return blockType != null ? blockType.getReturnType() : null;
  }

  /**
   * Only the last typed argument is checked, so a proc-typed argument in any other position is not
   * treated as the block; a missing signature or an empty parameter list gives null.
   */
  @Nullable
  private static ProcType<SerializableType> getBlockProcType(@Nullable RSignature signature) {
    if (signature == null) {
      return null;
    }

    final RSignature.TypedArgument lastItem = ContainerUtil.getLastItem(signature.getParameterTypes());

    return lastItem != null && lastItem.type instanceof ProcType
      ? (ProcType<SerializableType>)lastItem.type
      : null;
  }
}
