// Stand-in for the host platform's com.intellij.refactoring.rename.RenamePsiElementProcessor.
package com.intellij.refactoring.rename;

public class RenamePsiElementProcessor {
}
