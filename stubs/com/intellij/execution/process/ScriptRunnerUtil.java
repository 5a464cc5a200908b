// Stand-in for the host platform's com.intellij.execution.process.ScriptRunnerUtil.
package com.intellij.execution.process;

public class ScriptRunnerUtil {
}
