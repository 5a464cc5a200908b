// Stand-in for the host platform's com.intellij.refactoring.extractMethod.ExtractMethodHelper.
package com.intellij.refactoring.extractMethod;

public class ExtractMethodHelper {
}
