// Stand-in for the host platform's com.intellij.refactoring.extractMethod.SimpleDuplicatesFinder.
package com.intellij.refactoring.extractMethod;

public class SimpleDuplicatesFinder {
}
