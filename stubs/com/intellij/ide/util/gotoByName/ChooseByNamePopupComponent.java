// Stand-in for the host platform's com.intellij.ide.util.gotoByName.ChooseByNamePopupComponent.
package com.intellij.ide.util.gotoByName;

public class ChooseByNamePopupComponent {
}
