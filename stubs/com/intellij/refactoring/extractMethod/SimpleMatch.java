// Stand-in for the host platform's com.intellij.refactoring.extractMethod.SimpleMatch.
package com.intellij.refactoring.extractMethod;

public class SimpleMatch {
}
