/*
 * Wraps a Ruby class so that the association declarations in its body can be listed.
 * getAssociations walks the class's structure elements and asks the subclass-supplied factory
 * whether each one is an association call. When it is, the factory builds the Association model
 * for it. Subclasses provide the class and factory and must define equality themselves.
 */
package org.jetbrains.plugins.ruby.associations;

import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.codeInsight.callTypes.AssociationCallType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.FQN;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiStructureElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;

public abstract class AssociatedItem {
  public List<Association> getAssociations() {
    List<Association> result = new ArrayList<>();
    for (RPsiStructureElement structureElement : getRClass().getStructureElements()) {
      // The factory is looked up again for every element. A call passes only if the factory
      // accepts its call type and AssociationCallType can extract a name from it, so unnamed calls
      // are skipped.
      AssociationFactory factory = getFactory();
      if (factory.isValidCall(structureElement) && AssociationCallType.getName((RCall) structureElement) != null) {
        // The factory may return null for a call it cannot model, and addIfNotNull drops those.
        // The list is therefore empty when the class declares no usable associations.
        ContainerUtil.addIfNotNull(result, factory.createAssociation(this, (RCall) structureElement));
      }
    }
    return result;
  }

  @NotNull
  public abstract RClass getRClass();

  public abstract AssociationFactory getFactory();

  @NotNull
  public FQN getFQN() {
    //noinspection ConstantConditions
    return getRClass().getFQN();
  }

  /**
   * Abstract so that each concrete item supplies its own equality. Association.resolveToModels
   * gathers items into a Set, which depends on equals and hashCode agreeing.
   */
  @Override
  public abstract boolean equals(@Nullable Object obj);

  @Override
  public abstract int hashCode();
}
