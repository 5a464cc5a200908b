// Stand-in for the host platform's com.intellij.execution.process.AnsiEscapeDecoder.
package com.intellij.execution.process;

public class AnsiEscapeDecoder {
}
