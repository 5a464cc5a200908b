// Stand-in for the host platform's com.intellij.ide.actions.runAnything.RunAnythingManager.
package com.intellij.ide.actions.runAnything;

public class RunAnythingManager {
}
