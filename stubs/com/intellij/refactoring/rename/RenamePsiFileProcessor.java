// Stand-in for the host platform's com.intellij.refactoring.rename.RenamePsiFileProcessor.
package com.intellij.refactoring.rename;

public class RenamePsiFileProcessor {
}
