/*
 * Offers at most one action to Run Anything. The action fixed at construction is returned for
 * every context and pattern, and a null action gives an empty collection.
 */
package org.jetbrains.plugins.ruby.ruby.actions.providers.actions;

import com.intellij.ide.actions.runAnything.activity.RunAnythingAnActionProvider;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.DataContext;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Collection;
import java.util.Collections;

/**
 * A Run Anything provider offering one action; it offers nothing when the action is missing.
 */
public abstract class SingleActionRunAnythingProvider extends RunAnythingAnActionProvider<AnAction> {
  @Nullable private final AnAction myAction;

  protected SingleActionRunAnythingProvider(@Nullable AnAction action) {
    myAction = action;
  }

  @NotNull
  @Override
  public Collection<AnAction> getValues(@NotNull DataContext dataContext, @NotNull String pattern) {
    // The pattern is ignored, so the same list comes back whatever is typed; both branches return
    // immutable lists.
    return myAction == null ? Collections.emptyList() : Collections.singletonList(myAction);
  }
}
