// Stand-in for the host platform's com.intellij.ide.util.gotoByName.CustomMatcherModel.
package com.intellij.ide.util.gotoByName;

/** A model that decides itself whether a name matches what was typed. */
public interface CustomMatcherModel {
  boolean matches(String popupItem, String userPattern);
}
