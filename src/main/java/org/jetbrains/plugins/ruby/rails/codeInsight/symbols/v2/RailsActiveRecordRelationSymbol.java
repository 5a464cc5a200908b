/*
 * Represents the ActiveRecord::Relation class as a symbol that also carries the model the relation
 * belongs to, which callers read back through getModelSymbol. createRelationSymbolOf resolves the
 * class from the invocation point and returns null when the project has no such class.
 */
package org.jetbrains.plugins.ruby.rails.codeInsight.symbols.v2;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.RubyFQNUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.FQN;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.v2.ClassModuleSymbol;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;

public final class RailsActiveRecordRelationSymbol extends ClassModuleSymbol {
  @Nullable
  private final Symbol myModelSymbol;

  public RailsActiveRecordRelationSymbol(@NotNull Project project,
                                         @NotNull FQN fqn,
                                         @Nullable RContainer declaration,
                                         @Nullable Symbol modelSymbol) {
    super(project, fqn, declaration, null);
    myModelSymbol = modelSymbol;
  }

  @Nullable
  public Symbol getModelSymbol() {
    return myModelSymbol;
  }

  @Nullable
  public static Symbol createRelationSymbolOf(@NotNull Project project,
                                              @Nullable Symbol modelSymbol,
                                              @Nullable PsiElement invocationPoint) {
    // Only class containers with this name are searched, resolved relative to invocationPoint.
    final FQN fqn = FQN.of("ActiveRecord::Relation");
    final RContainer container = RubyFQNUtil.findContainerByFQN(project, Type.CLASS.asSet(), fqn, invocationPoint);

    // A missing container yields null rather than a symbol without a declaration.
    return container == null ? null : new RailsActiveRecordRelationSymbol(project, fqn, container, modelSymbol);
  }
}
