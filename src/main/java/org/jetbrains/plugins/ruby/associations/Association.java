/*
 * Models one association declared by a call inside a Ruby class. Subclasses supply the call, the
 * owning item, the factory and resolution details. The shared methods derive the association type
 * from the call and decide singularity by checking that type against the factory's singular set.
 * They also resolve the call's target classes into items through the same factory.
 */
package org.jetbrains.plugins.ruby.associations;

import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.associations.AssociationType;
import org.jetbrains.plugins.ruby.rails.associations.AssociationsUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;

public abstract class Association {
  public abstract AssociationFactory getFactory();

  public abstract String getName();

  public abstract AssociatedItem getItem();

  @NotNull
  public abstract List<AssociatedItem> getResolvedItems();

  @NotNull
  public abstract List<AssociatedItem> getThroughModels();

  @NotNull
  public abstract RCall getRCall();

  @Nullable
  public abstract String getAs();

  public abstract boolean isPolymorphic();


  /**
   * Compares the type derived from the call against the factory's set. For example, if that set
   * holds BELONGS_TO, a belongs-to call yields true.
   */
  public boolean isSingular() {
    return getFactory().getSingularCallTypes().contains(getType());
  }

  public String getClassName() {
    return getItem().getRClass().getName();
  }

  public AssociationType getType() {
    return AssociationsUtil.getAssociationType(getRCall());
  }

  /**
   * Each class the call resolves to is wrapped by the factory. Classes the factory rejects come
   * back null and are filtered out, and the Set collapses items that compare equal.
   */
  @NotNull
  protected Set<AssociatedItem> resolveToModels() {
    AssociationFactory factory = getFactory();
    return AssociationsUtil.resolveToModels(getRCall()).stream()
      .map(factory::createAssociatedItem)
      .filter(Objects::nonNull)
      .collect(Collectors.toSet());
  }
}
