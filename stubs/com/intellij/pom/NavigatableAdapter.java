// Stand-in for the host platform's com.intellij.pom.NavigatableAdapter.
package com.intellij.pom;

/** A navigatable that can always navigate; subclasses say how. */
public abstract class NavigatableAdapter implements Navigatable {
  @Override
  public boolean canNavigate() {
    return true;
  }

  @Override
  public boolean canNavigateToSource() {
    return true;
  }
}
