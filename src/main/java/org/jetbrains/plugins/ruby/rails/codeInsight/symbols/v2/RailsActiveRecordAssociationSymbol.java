package org.jetbrains.plugins.ruby.rails.codeInsight.symbols.v2;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.associations.AssociationType;
import org.jetbrains.plugins.ruby.rails.associations.AssociationsUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.RubyFQNUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.FQN;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.v2.ClassModuleSymbol;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;

/**
 * Class symbol for the proxy that an association reader returns; it records the association's
 * kind and the model it leads to (which may be unknown), so calls the proxy lacks go to the model.
 */
public final class RailsActiveRecordAssociationSymbol extends ClassModuleSymbol {
  /**
   * Proxy class for associations that return a collection.
   */
  private static final FQN COLLECTION_PROXY_FQN = FQN.of("ActiveRecord::Associations::CollectionProxy");
  /**
   * Proxy class for associations that return a single record.
   */
  private static final FQN SINGULAR_ASSOCIATION_FQN = FQN.of("ActiveRecord::Associations::SingularAssociation");

  @NotNull private final AssociationType myAssociationType;
  /**
   * Null when the model the association leads to is not known.
   */
  @Nullable private final Symbol myModelSymbol;

  public RailsActiveRecordAssociationSymbol(@NotNull Project project,
                                            @NotNull FQN fqn,
                                            @Nullable RContainer declaration,
                                            @NotNull AssociationType associationType,
                                            @Nullable Symbol modelSymbol) {
    super(project, fqn, declaration, null);
    myAssociationType = associationType;
    myModelSymbol = modelSymbol;
  }

  @NotNull
  public AssociationType getAssociationType() {
    return myAssociationType;
  }

  @Nullable
  public Symbol getModelSymbol() {
    return myModelSymbol;
  }

  /**
   * @return the symbol of the proxy class for an association of the given kind, or null when the
   * proxy class is not found from the invocation point
   */
  @Nullable
  public static Symbol createAssociationSymbolOf(@NotNull Project project,
                                                 @NotNull AssociationType associationType,
                                                 @Nullable Symbol modelSymbol,
                                                 @Nullable PsiElement invocationPoint) {
    // Singular association kinds map to SingularAssociation; every other kind maps to
    // CollectionProxy.
    final FQN fqn = AssociationsUtil.isSingularAssociation(associationType) ? SINGULAR_ASSOCIATION_FQN : COLLECTION_PROXY_FQN;
    // Only a class is accepted, and it is looked up as seen from the invocation point.
    final RContainer container = RubyFQNUtil.findContainerByFQN(project, Type.CLASS.asSet(), fqn, invocationPoint);
    // When the proxy class cannot be found, no symbol is made, rather than one without a
    // declaration.
    return container == null ? null : new RailsActiveRecordAssociationSymbol(project, fqn, container, associationType, modelSymbol);
  }
}
