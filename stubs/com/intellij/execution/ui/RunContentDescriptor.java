// Stand-in for the host platform's com.intellij.execution.ui.RunContentDescriptor.
package com.intellij.execution.ui;

public class RunContentDescriptor {
}
