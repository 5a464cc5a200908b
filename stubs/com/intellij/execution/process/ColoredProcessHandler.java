// Stand-in for the host platform's com.intellij.execution.process.ColoredProcessHandler.
package com.intellij.execution.process;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.openapi.util.Key;

import java.nio.charset.Charset;

/** A process handler that takes the ANSI colour codes out of the output it reports. */
public class ColoredProcessHandler extends OSProcessHandler implements AnsiEscapeDecoder.ColoredTextAcceptor {
  private final AnsiEscapeDecoder myDecoder = new AnsiEscapeDecoder();

  public ColoredProcessHandler(GeneralCommandLine commandLine) throws ExecutionException {
    super(commandLine);
  }

  public ColoredProcessHandler(Process process, String commandLine) {
    super(process, commandLine);
  }

  public ColoredProcessHandler(Process process, String commandLine, Charset charset) {
    super(process, commandLine, charset);
  }

  @Override
  protected void onTextAvailable(String text, Key outputType) {
    // Colours are dropped and text keeps its stream key; the platform reports each coloured run
    // under a colour key.
    myDecoder.escapeText(text, outputType, this);
  }

  @Override
  public void coloredTextAvailable(String text, Key attributes) {
    notifyTextAvailable(text, attributes);
  }
}
