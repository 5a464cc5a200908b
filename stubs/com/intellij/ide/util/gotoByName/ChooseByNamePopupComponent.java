// Stand-in for the host platform's com.intellij.ide.util.gotoByName.ChooseByNamePopupComponent.
package com.intellij.ide.util.gotoByName;

/** A "go to by name" popup's callbacks. */
public interface ChooseByNamePopupComponent {
  /** Hears the chosen element and the popup's closing. */
  abstract class Callback {
    public abstract void elementChosen(Object element);

    public void onClose() {
    }
  }
}
