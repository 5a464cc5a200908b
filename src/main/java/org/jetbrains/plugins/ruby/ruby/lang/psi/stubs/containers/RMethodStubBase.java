/*
 * Data a method stub keeps: argument infos, annotation data, a declared return type, a deprecation
 * flag, a summary, option infos and yield parameter types. getReturnType and getSummary may return
 * null. The two trailing lists carry no null annotation, so callers should not assume either way.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.containers;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.annotations.MethodAnnotationData;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.summary.Summary;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.serializable.SerializableType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.ArgumentInfo;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.OptionInfo;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;

/**
 * Stub of a method definition (plain or singleton): what a call's resolution and type inference
 * need without parsing the method.
 */
public interface RMethodStubBase<T extends RMethod> extends RContainerStub<T> {
  @NotNull
  List<ArgumentInfo> getArgumentInfos();

  @NotNull
  MethodAnnotationData getAnnotationData();

  @Nullable
  SerializableType getReturnType();

  boolean isDeprecated();

  /**
   * The singleton-method stub type writes this as a nullable field, so a null summary is written
   * as null and read back as null.
   */
  @Nullable
  Summary getSummary();

  List<OptionInfo> getOptionInfos();

  List<SerializableType> getYieldParamTypes();
}
