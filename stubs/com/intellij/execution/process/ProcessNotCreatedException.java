// Stand-in for the host platform's com.intellij.execution.process.ProcessNotCreatedException.
package com.intellij.execution.process;

public class ProcessNotCreatedException {
}
