// Stand-in for the host platform's com.intellij.refactoring.util.AbstractVariableData.
package com.intellij.refactoring.util;

public class AbstractVariableData {
}
