/*
 * Stub for an ordinary Ruby method definition. Argument infos, the optional summary and the
 * annotation data go to the method base, and this class adds only the visibility in effect where
 * the method is declared.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.impl.containers;

import com.intellij.psi.stubs.StubElement;

import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.annotations.MethodAnnotationData;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.summary.Summary;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.FQN;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyStubElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.ArgumentInfo;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.Visibility;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.containers.RMethodStub;

public class RMethodStubImpl extends RMethodStubImplBase<RMethod> implements RMethodStub {

  /**
   * Captured at construction from the surrounding scope. It must be non-null and is returned
   * unchanged by getScopeVisibility.
   */
  private final Visibility myScopeVisibility;

  public RMethodStubImpl(StubElement parent, @NotNull FQN methodName,
                         @NotNull List<ArgumentInfo> argumentInfos,
                         @NotNull Visibility visibility,
                         @Nullable Summary summary,
                         @NotNull MethodAnnotationData data) {
    // Passes METHOD as the element type. The base constructor fixes the documentation symbols to
    // an empty map, so callers cannot supply any.
    super(parent, RubyStubElementTypes.METHOD, methodName, argumentInfos, summary, data);
    myScopeVisibility = visibility;
  }

  @Override
  @NonNls
  public String toString() {
    return "RMethodStub:" + getFQN();
  }

  @NotNull
  @Override
  public Visibility getScopeVisibility() {
    return myScopeVisibility;
  }
}
