/*
 * Builds Mongoid association objects for the shared association framework. A lazily created
 * singleton, reached through getInstance, checks whether a class includes Mongoid, wraps classes
 * as items and turns recognized association calls into MongoAssociation instances. It also reports
 * which call types it handles and which association types point to a single document, both taken
 * from MongoAssociationsCallTypes.
 */
package org.jetbrains.plugins.ruby.mongoid.associations;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.associations.AssociatedItem;
import org.jetbrains.plugins.ruby.associations.Association;
import org.jetbrains.plugins.ruby.associations.AssociationFactory;
import org.jetbrains.plugins.ruby.mongoid.MongoidUtil;
import org.jetbrains.plugins.ruby.rails.associations.AssociationType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallType;

public class MongoAssociationFactory extends AssociationFactory {
  private MongoAssociationFactory() {
  }

  /**
   * Holder idiom: the JVM initializes this nested class, and so creates the instance, only on the
   * first getInstance call, and class initialization makes that thread-safe.
   */
  private static class InstanceHolder {
    public static final MongoAssociationFactory INSTANCE = new MongoAssociationFactory();
  }

  public static MongoAssociationFactory getInstance() {
    return InstanceHolder.INSTANCE;
  }

  @NotNull
  public AssociatedItem createFromClass(@NotNull final RClass currentClass) {
    return new MongoAssociatedItem(currentClass);
  }

  public boolean isApplicable(@NotNull final RClass currentClass) {
    return MongoidUtil.isMongoidIncluded(currentClass);
  }

  public Association createAssociation(final AssociatedItem item, final RCall rCall) {
    // Returns null for calls that isValidCall rejects and for elements outside any module, so
    // callers must handle a null association.
    if (!isValidCall(rCall)) return null;

    final Module module = ModuleUtilCore.findModuleForPsiElement(rCall);
    if (module == null) return null;

    return new MongoAssociation(module, item, rCall);
  }

  @Override
  public Set<RubyCallType> getCallTypes() {
    return MongoAssociationsCallTypes.TYPES;
  }

  @Override
  public Set<AssociationType> getSingularCallTypes() {
    return MongoAssociationsCallTypes.SINGULAR_ASSOCIATIONS;
  }
}
