// Stand-in for the host platform's com.intellij.ide.util.gotoByName.GotoClassModel2.
package com.intellij.ide.util.gotoByName;

public class GotoClassModel2 {
}
