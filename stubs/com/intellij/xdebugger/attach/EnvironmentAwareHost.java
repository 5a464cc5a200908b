// Stand-in for the host platform's com.intellij.xdebugger.attach.EnvironmentAwareHost.
package com.intellij.xdebugger.attach;

public class EnvironmentAwareHost {
}
