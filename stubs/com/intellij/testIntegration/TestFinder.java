// Stand-in for the host platform's com.intellij.testIntegration.TestFinder.
package com.intellij.testIntegration;

public interface TestFinder {
}
