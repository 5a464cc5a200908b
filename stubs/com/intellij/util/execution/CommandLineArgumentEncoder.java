// Stand-in for the host platform's com.intellij.util.execution.CommandLineArgumentEncoder.
package com.intellij.util.execution;

public interface CommandLineArgumentEncoder {
}
