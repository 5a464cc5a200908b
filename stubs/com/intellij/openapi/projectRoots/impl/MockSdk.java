// Stand-in for the host platform's com.intellij.openapi.projectRoots.impl.MockSdk.
package com.intellij.openapi.projectRoots.impl;

public class MockSdk {
}
