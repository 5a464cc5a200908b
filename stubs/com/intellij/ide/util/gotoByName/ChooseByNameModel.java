// Stand-in for the host platform's com.intellij.ide.util.gotoByName.ChooseByNameModel.
package com.intellij.ide.util.gotoByName;

public interface ChooseByNameModel {
}
