/*
 * Deprecated subclass of RubyCallArgumentContext that adds no behaviour. The constructor passes
 * the call and argument element straight to the superclass, and every getter overrides a
 * superclass getter only to return super's result with an explicit @NotNull or @Nullable
 * annotation.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;

import java.util.List;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;

/**
 * Контекест для передачи информации для параметров
 */
@Deprecated
@ApiStatus.ScheduledForRemoval(inVersion = "2020.1")
public final class ParamContext extends RubyCallArgumentContext {
  /**
   * Both arguments go unchanged to the RubyCallArgumentContext constructor, which holds all the
   * state.
   */
  public ParamContext(@NotNull RCall call, @NotNull RPsiElement argumentElement) {
    super(call, argumentElement);
  }

  @Override
  @NotNull
  public RPsiElement getArgumentElement() {
    // Calls super with no change. Each override below works the same way and differs only in its
    // annotation.
    return super.getArgumentElement();
  }

  @Override
  @NotNull
  public RPsiElement getValueElement() {
    return super.getValueElement();
  }

  @Override
  @NotNull
  public RCall getCall() {
    return super.getCall();
  }

  @Override
  @NotNull
  public PsiFile getRFile() {
    return super.getRFile();
  }

  @Override
  @Nullable
  public RClass getRClass() {
    return super.getRClass();
  }

  @Override
  @Nullable
  public Module getModule() {
    return super.getModule();
  }

  @Override
  @NotNull
  public Project getProject() {
    return super.getProject();
  }

  @Override
  @NotNull
  public List<RPsiElement> getNeighboursForTopLevelElement() {
    return super.getNeighboursForTopLevelElement();
  }

  @Override
  @NotNull
  public List<RPsiElement> getNeighbourArguments() {
    return super.getNeighbourArguments();
  }
}
