// Stand-in for the host platform's com.intellij.refactoring.rename.RenameUtil.
package com.intellij.refactoring.rename;

public class RenameUtil {
}
