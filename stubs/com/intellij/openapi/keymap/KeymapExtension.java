// Stand-in for the host platform's com.intellij.openapi.keymap.KeymapExtension.
package com.intellij.openapi.keymap;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Condition;

/** Adds a group of actions to the keymap settings; registered under com.intellij.keymapExtension. */
public interface KeymapExtension {
  ExtensionPointName<KeymapExtension> EXTENSION_POINT_NAME = ExtensionPointName.create("com.intellij.keymapExtension");

  KeymapGroup createGroup(Condition<AnAction> filtered, Project project);
}
