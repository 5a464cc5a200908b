// Stand-in for the host platform's com.intellij.execution.process.BaseProcessHandler.
package com.intellij.execution.process;

public class BaseProcessHandler {
}
