// Stand-in for the host platform's com.intellij.find.actions.ShowUsagesAction.
package com.intellij.find.actions;

public class ShowUsagesAction {
}
