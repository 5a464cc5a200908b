// Stand-in for the host platform's com.intellij.execution.process.CapturingProcessAdapter.
package com.intellij.execution.process;

import com.intellij.openapi.util.Key;

/** Collects a process's output into a ProcessOutput, with the exit code at the end. */
public class CapturingProcessAdapter extends ProcessAdapter {
  private final ProcessOutput myOutput;

  public CapturingProcessAdapter() {
    this(new ProcessOutput());
  }

  public CapturingProcessAdapter(ProcessOutput output) {
    myOutput = output;
  }

  @Override
  public void onTextAvailable(ProcessEvent event, Key outputType) {
    addToOutput(event.getText(), outputType);
  }

  protected void addToOutput(String text, Key outputType) {
    if (outputType == ProcessOutputTypes.STDERR) myOutput.appendStderr(text);
    else if (outputType != ProcessOutputTypes.SYSTEM) myOutput.appendStdout(text);
  }

  @Override
  public void processTerminated(ProcessEvent event) {
    myOutput.setExitCode(event.getExitCode());
  }

  public ProcessOutput getOutput() {
    return myOutput;
  }
}
