// Stand-in for the host platform's com.intellij.ide.actions.runAnything.RunAnythingUtil.
package com.intellij.ide.actions.runAnything;

public class RunAnythingUtil {
}
