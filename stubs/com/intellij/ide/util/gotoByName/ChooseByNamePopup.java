// Stand-in for the host platform's com.intellij.ide.util.gotoByName.ChooseByNamePopup.
package com.intellij.ide.util.gotoByName;

public class ChooseByNamePopup {
}
