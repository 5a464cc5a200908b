/*
 * Holds the Ruby find-usages settings: the platform options plus one flag for searching symbols
 * and hash keys, stored per project in the workspace file through MyState. The handler takes the
 * single project service instance, so the dialog and the search share one object.
 */
package org.jetbrains.plugins.ruby.ruby.lang.search;

import com.intellij.find.findUsages.FindUsagesOptions;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@State(name = "RubyFindUsagesOptions", storages = @Storage("$WORKSPACE_FILE$"))
public final class RubyFindUsagesOptions extends FindUsagesOptions implements PersistentStateComponent<RubyFindUsagesOptions.MyState> {

  public static final class MyState {
    public boolean myFindSymbolsOrHashKeys = true;
  }
  
  private boolean myFindSymbolsOrHashKeys = true;

  /**
   * Plain usages are switched on by default.
   */
  public RubyFindUsagesOptions(@NotNull Project project) {
    super(project);
    isUsages = true;
  }

  @Override
  public boolean equals(@Nullable final Object o) {
    // The flag is compared only after super.equals has accepted o, and the cast relies on that
    // check.
    if (!super.equals(o)) return false;
    return myFindSymbolsOrHashKeys == ((RubyFindUsagesOptions) o).myFindSymbolsOrHashKeys;
  }

  @Override
  @NotNull
  public MyState getState() {
    // A fresh MyState is built on each call, so the saved copy does not follow later changes to
    // the flag.
    MyState state = new MyState();
    state.myFindSymbolsOrHashKeys = myFindSymbolsOrHashKeys;
    return state;
  }

  @Override
  public int hashCode() {
    // Folds the flag into the base hash: a base hash of 7 gives 218 with the flag on and 217 with
    // it off.
    return super.hashCode()*31 + (myFindSymbolsOrHashKeys ? 1 : 0);
  }

  public boolean isFindSymbolsOrHashKeys() {
    return myFindSymbolsOrHashKeys;
  }

  @Override
  public void loadState(@NotNull MyState state) {
    myFindSymbolsOrHashKeys = state.myFindSymbolsOrHashKeys;
  }

  public void setFindSymbolsOrHashKeys(boolean findSymbolsOrHashKeys) {
    myFindSymbolsOrHashKeys = findSymbolsOrHashKeys;
  }

  @NotNull
  public static RubyFindUsagesOptions getInstance(@NotNull final Project project) {
    return ServiceManager.getService(project, RubyFindUsagesOptions.class);
  }
}
