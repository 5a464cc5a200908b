/*
 * Extension point for building association models for one kind of Ruby class. Implementations
 * registered under EP_NAME decide which classes they apply to, which call types count as
 * associations and which association types are singular. AssociatedItem and Association call back
 * into them to recognise calls and to wrap classes and calls into model objects.
 */
package org.jetbrains.plugins.ruby.associations;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.psi.PsiElement;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.associations.AssociationType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallType;

public abstract class AssociationFactory {
  public static final ExtensionPointName<AssociationFactory> EP_NAME = ExtensionPointName.create("org.jetbrains.plugins.ruby.associationFactory");

  @NotNull
  protected abstract AssociatedItem createFromClass(@NotNull RClass rClass);

  public abstract boolean isApplicable(@NotNull RClass rClass);

  @Nullable
  public AssociatedItem createAssociatedItem(@Nullable RClass rClass) {
    // A null or inapplicable class yields null rather than an item, which lets callers such as
    // resolveToModels filter those out.
    return rClass != null && isApplicable(rClass) ? createFromClass(rClass) : null;
  }

  @Nullable
  public abstract Association createAssociation(AssociatedItem item, RCall rCall);

  /**
   * Unlike createAssociatedItem, this overload skips the isApplicable check. It wraps the class
   * directly and then delegates to the abstract overload.
   */
  @Nullable
  public Association createAssociation(@NotNull RClass rClass, RCall rCall) {
    AssociatedItem item = createFromClass(rClass);
    return createAssociation(item, rCall);
  }

  public boolean isValidCall(@NotNull PsiElement element) {
    // Only RCall elements whose call type is in getCallTypes pass, and any other PSI element gives
    // false. This is what lets AssociatedItem cast to RCall after the check.
    return element instanceof RCall && getCallTypes().contains(((RCall) element).getCallType());
  }

  public abstract Set<RubyCallType> getCallTypes();

  public abstract Set<AssociationType> getSingularCallTypes();
}
