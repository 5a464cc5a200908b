/*
 * Tells the Ruby symbol resolver which symbol to search when a method is not found on a holder
 * symbol, for three Rails cases. Singleton classes of ActionMailer::Base, Rails::Application and
 * Rails::Railtie redirect to the origin of the original singleton-class symbol; ActiveRecord
 * relation symbols redirect to their model's singleton class; association symbols redirect to the
 * model itself for singular associations and to its singleton class otherwise. Any other holder
 * yields null.
 */
package org.jetbrains.plugins.ruby.rails.codeInsight;

import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;

import java.util.HashSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.associations.AssociationsUtil;
import org.jetbrains.plugins.ruby.rails.codeInsight.symbols.v2.RailsActiveRecordAssociationSymbol;
import org.jetbrains.plugins.ruby.rails.codeInsight.symbols.v2.RailsActiveRecordRelationSymbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.MethodMissingProvider;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.FQN;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.v2.SingletonClassSymbol;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RObjectClass;

public class RailsMethodMissingProvider implements MethodMissingProvider {
  /**
   * Matched by exact equality against the holder's FQN with nesting, so only these three
   * singleton-class names qualify for the first rule.
   */
  private static final HashSet<FQN> FQNS = ContainerUtil.newHashSet(
            RObjectClass.makeSingletonClassFQN(FQN.Builder.fromString("ActionMailer::Base")),
            RObjectClass.makeSingletonClassFQN(FQN.Builder.fromString("Rails::Application")),
            RObjectClass.makeSingletonClassFQN(FQN.Builder.fromString("Rails::Railtie"))
  );

  @Nullable
  @Override
  public Symbol getDelegateSymbol(@NotNull Symbol methodMissingHolder, @NotNull Symbol originalSymbol) {
    FQN fqn = methodMissingHolder.getFQNWithNesting();
    // Both the holder and the original symbol must be singleton-class symbols; if not, the
    // remaining checks decide.
    if (methodMissingHolder instanceof SingletonClassSymbol && FQNS.contains(fqn)
        && originalSymbol instanceof SingletonClassSymbol) {
      return ((SingletonClassSymbol)originalSymbol).getOriginSymbol();
    }
    if (methodMissingHolder instanceof RailsActiveRecordRelationSymbol) {
      RailsActiveRecordRelationSymbol relationSymbol = (RailsActiveRecordRelationSymbol)methodMissingHolder;
      // A relation with no model symbol yields null.
      return ObjectUtils.doIfNotNull(relationSymbol.getModelSymbol(), Symbol::getSingletonClassSymbol);
    }
    if (methodMissingHolder instanceof RailsActiveRecordAssociationSymbol) {
      RailsActiveRecordAssociationSymbol associationSymbol = (RailsActiveRecordAssociationSymbol)methodMissingHolder;
      // Singular associations resolve on the model symbol itself, others on its singleton class; a
      // null model gives null in the second case.
      if (AssociationsUtil.isSingularAssociation(associationSymbol.getAssociationType())) {
        return associationSymbol.getModelSymbol();
      }
      return ObjectUtils.doIfNotNull(associationSymbol.getModelSymbol(), Symbol::getSingletonClassSymbol);
    }
    // Any other holder has no delegate.
    return null;
  }
}
