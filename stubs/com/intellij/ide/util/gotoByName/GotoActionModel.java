// Stand-in for the host platform's com.intellij.ide.util.gotoByName.GotoActionModel.
package com.intellij.ide.util.gotoByName;

public class GotoActionModel {
}
