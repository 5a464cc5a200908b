// Stand-in for the host platform's com.intellij.refactoring.rename.inplace.VariableInplaceRenamer.
package com.intellij.refactoring.rename.inplace;

public class VariableInplaceRenamer {
}
