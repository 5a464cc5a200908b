// Stand-in for the host platform's com.intellij.ide.actions.runAnything.activity.RunAnythingAnActionProvider.
package com.intellij.ide.actions.runAnything.activity;

public class RunAnythingAnActionProvider<T> {
}
