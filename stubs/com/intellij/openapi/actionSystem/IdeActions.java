// Stand-in for the host platform's com.intellij.openapi.actionSystem.IdeActions.
package com.intellij.openapi.actionSystem;

/** Ids of the host's own actions. */
public interface IdeActions {
  String ACTION_COLLAPSE_ALL = "CollapseAll";
  String ACTION_EXPAND_ALL = "ExpandAll";
  String ACTION_EDITOR_BACKSPACE = "EditorBackSpace";
  String ACTION_EDITOR_ENTER = "EditorEnter";
  String ACTION_NEW_ELEMENT = "NewElement";
  String GROUP_RUN = "RunMenu";
}
