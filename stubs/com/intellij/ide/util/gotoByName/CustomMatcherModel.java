// Stand-in for the host platform's com.intellij.ide.util.gotoByName.CustomMatcherModel.
package com.intellij.ide.util.gotoByName;

public interface CustomMatcherModel {
}
