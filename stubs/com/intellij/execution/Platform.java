// Stand-in for the host platform's com.intellij.execution.Platform.
package com.intellij.execution;

public class Platform {
}
