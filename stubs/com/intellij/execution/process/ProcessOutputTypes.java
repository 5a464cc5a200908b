// Stand-in for the host platform's com.intellij.execution.process.ProcessOutputTypes.
package com.intellij.execution.process;

import com.intellij.openapi.util.Key;

/** The output types a process handler reports text under. */
public interface ProcessOutputTypes {
  ProcessOutputType STDOUT = new ProcessOutputType("stdout");
  ProcessOutputType STDERR = new ProcessOutputType("stderr");
  Key SYSTEM = new ProcessOutputType("system");
}
