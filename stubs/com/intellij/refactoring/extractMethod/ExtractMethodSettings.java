// Stand-in for the host platform's com.intellij.refactoring.extractMethod.ExtractMethodSettings.
package com.intellij.refactoring.extractMethod;

public class ExtractMethodSettings<T> {
}
