// Stand-in for the host platform's com.intellij.execution.TestStateStorage.
package com.intellij.execution;

public class TestStateStorage {
}
