/*
 * Common state for method and singleton-method stubs: argument infos, an optional Summary and
 * annotation data. Most getters read through the YARD part of the annotation data, which can be
 * null. When it is, they fall back to an empty type, an empty list, false or null instead of
 * failing. Method stubs never carry documentation symbols.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.impl.containers;

import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.StubElement;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.annotations.MethodAnnotationData;
import org.jetbrains.plugins.ruby.ruby.codeInsight.annotations.YARDMethodData;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.summary.Summary;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.FQN;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.serializable.SerializableType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.serializable.SerializableTypeUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.ArgumentInfo;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.OptionInfo;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.RHelpStub;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.containers.RMethodStubBase;

public abstract class RMethodStubImplBase<T extends RMethod> extends RContainerStubBase<T> implements RHelpStub, RMethodStubBase<T> {

  private final List<ArgumentInfo> myArgumentInfos;
  /**
   * Holds both the Rails deprecation flag and the optional YARD data that the getters below
   * consult.
   */
  @NotNull
  MethodAnnotationData myAnnotationData;
  @Nullable
  private final Summary mySummary;

  public RMethodStubImplBase(StubElement parent, final IStubElementType type,
                             @NotNull final FQN fqn,
                             @NotNull final List<ArgumentInfo> argumentTypes,
                             @Nullable Summary summary,
                             @NotNull final MethodAnnotationData data) {
    // Collections.emptyMap() is immutable, so getDocumentationSymbols on any method stub returns
    // an empty map that cannot be filled later.
    super(parent, type, fqn, Collections.emptyMap());
    myArgumentInfos = argumentTypes;
    mySummary = summary;
    myAnnotationData = data;
  }

  @Override
  @NotNull
  public List<ArgumentInfo> getArgumentInfos() {
    return myArgumentInfos;
  }

  @Override
  @NotNull
  public MethodAnnotationData getAnnotationData() {
    return myAnnotationData;
  }

  @NotNull
  @Override
  public SerializableType getReturnType() {
    // If YARD data is absent or returns null for the return type, the empty Optional falls through
    // to SerializableTypeUtil.EMPTY, so this never returns null.
    return Optional.ofNullable(myAnnotationData.getYARDMethodData())
      .map(YARDMethodData::getReturnType).orElse(SerializableTypeUtil.EMPTY);
  }

  @Override
  public boolean isDeprecated() {
    // The Rails flag is checked first, and YARD is consulted only when that flag is false. Missing
    // YARD data counts as not deprecated. For example, Rails false with no YARD data gives false,
    // and Rails false with YARD deprecated gives true.
    return myAnnotationData.getRailsDeprecationValue() ||
           Optional.ofNullable(myAnnotationData.getYARDMethodData()).map(YARDMethodData::isDeprecated).orElse(false);
  }

  @Override
  public String getHelp() {
    // Returns null when there is no YARD data or it holds no documentation.
    return Optional.ofNullable(myAnnotationData.getYARDMethodData()).map(YARDMethodData::getDocumentation).orElse(null);
  }

  @Nullable
  @Override
  public Summary getSummary() {
    return mySummary;
  }

  @NotNull
  @Override
  public List<OptionInfo> getOptionInfos() {
    // Gives an immutable empty list when YARD data is missing or returns null for the option
    // infos.
    return Optional.ofNullable(myAnnotationData.getYARDMethodData()).map(YARDMethodData::getOptionInfos).orElse(Collections.emptyList());
  }

  @NotNull
  @Override
  public List<SerializableType> getYieldParamTypes() {
    // Falls back the same way as getOptionInfos, to an immutable empty list.
    return Optional.ofNullable(myAnnotationData.getYARDMethodData()).map(YARDMethodData::getYieldParamTypes).orElse(Collections.emptyList());
  }
}
