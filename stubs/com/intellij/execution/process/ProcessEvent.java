// Stand-in for the host platform's com.intellij.execution.process.ProcessEvent.
package com.intellij.execution.process;

public class ProcessEvent {
}
