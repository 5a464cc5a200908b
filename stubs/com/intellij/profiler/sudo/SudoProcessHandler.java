// Stand-in for the profiler plug-in: com.intellij.profiler.sudo.SudoProcessHandler.
package com.intellij.profiler.sudo;

public class SudoProcessHandler {
}
