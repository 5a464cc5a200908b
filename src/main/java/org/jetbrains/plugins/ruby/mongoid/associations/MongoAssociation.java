/*
 * Describes one Mongoid association declared by a call inside a model class. The constructor
 * stores the module, the owning item and the call, then init reads the association name, the as
 * option and the polymorphic flag from that call and resolves the target model once. The getters
 * only return these cached values, so later edits to the call are not reflected.
 */
package org.jetbrains.plugins.ruby.mongoid.associations;

import com.intellij.openapi.module.Module;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.associations.AssociatedItem;
import org.jetbrains.plugins.ruby.associations.Association;
import org.jetbrains.plugins.ruby.associations.AssociationFactory;
import org.jetbrains.plugins.ruby.rails.codeInsight.callTypes.AssociationCallType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;

public class MongoAssociation extends Association {
  private final Module myModule;
  private String myName;

  private final RCall myRCall;
  private final AssociatedItem myModel;
  private AssociatedItem myResolvedModel;
  private String myAs;
  private boolean myIsPolymorphic;

  public MongoAssociation(@NotNull final Module module,
                          final AssociatedItem model,
                          @NotNull final RCall rCall) {
    myModule = module;
    myModel = model;
    myRCall = rCall;

    init();
  }

  /**
   * Must run after myRCall is assigned, since every lookup reads it. Only the first model from
   * resolveToModels is kept, and it stays null when none resolves.
   */
  private void init() {
    myName = AssociationCallType.getName(myRCall);
    myAs = AssociationCallType.getAs(myRCall);
    myIsPolymorphic = AssociationCallType.isPolymorphic(myRCall);
    myResolvedModel = ContainerUtil.getFirstItem(resolveToModels());
  }

  public AssociationFactory getFactory() {
    return MongoAssociationFactory.getInstance();
  }

  public String getName() {
    // A call whose name could not be read yields an empty string rather than null.
    return myName != null ? myName : "";
  }

  public AssociatedItem getItem() {
    return myModel;
  }

  @NotNull
  public List<AssociatedItem> getResolvedItems() {
    // Gives an empty list when no model resolved, otherwise a list with that one model.
    return ContainerUtil.createMaybeSingletonList(myResolvedModel);
  }

  @NotNull
  public List<AssociatedItem> getThroughModels() {
    // This association type never reports intermediate models.
    return Collections.emptyList();
  }

  @NotNull
  public RCall getRCall() {
    return myRCall;
  }

  @Nullable
  public String getAs() {
    return myAs;
  }

  public boolean isPolymorphic() {
    return myIsPolymorphic;
  }
}
