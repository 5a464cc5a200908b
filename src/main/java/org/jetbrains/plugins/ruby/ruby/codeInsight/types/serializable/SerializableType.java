/*
 * Base for types that are stored by name and resolved later. resolve turns one into an RType
 * within a context that is optional except for the project. getType adapts it to RTypeComputable
 * by resolving with only the invocation point, so self, anchor and nesting context all start as
 * null.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.types.serializable;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.computable.RTypeComputable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

public abstract class SerializableType implements RTypeComputable {

  /**
   * Subclasses report which SerializableTypeKind they are; ModuleType, for example, returns
   * MODULE.
   */
  @NotNull abstract SerializableTypeKind getKind();

  @NotNull
  public abstract RType resolve(@NotNull Project project, @Nullable RType selfType,
                                @Nullable PsiElement invocationPoint,
                                @Nullable Symbol anchor, @Nullable RPsiElement nestingContext);

  @Contract(pure = true)
  @NotNull
  public abstract String getPresentableName();

  @Override
  @NotNull
  public RType getType(@NotNull Project project,
                       @Nullable PsiElement invocationPoint) {
     return resolve(project, null, invocationPoint, null, null);
  }
}
