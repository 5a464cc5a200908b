// Stand-in for the profiler framework's com.intellij.profiler.sudo.SudoProcessHandler.
package com.intellij.profiler.sudo;

import com.intellij.execution.process.OSProcessHandler;
import com.intellij.execution.process.ProcessOutputTypes;
import com.intellij.openapi.util.Key;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** Runs a command through "sudo -S", giving it the password on its input; tells of a wrong password. */
public class SudoProcessHandler extends OSProcessHandler {
  private static final String PROMPT = "[sudo password]";

  private final Function0<String> myPasswordProvider;
  private final Function0<Unit> myOnWrongPassword;
  private final Function1<String, Unit> myOnSignalError;

  public SudoProcessHandler(List<String> command, Function0<String> passwordProvider, Function0<Unit> onWrongPassword,
                            Function1<String, Unit> onSignalError) {
    super(start(command), String.join(" ", command));
    myPasswordProvider = passwordProvider;
    myOnWrongPassword = onWrongPassword;
    myOnSignalError = onSignalError;
  }

  private static Process start(List<String> command) {
    List<String> sudo = new ArrayList<>(List.of("sudo", "-S", "-p", PROMPT));
    sudo.addAll(command);
    try {
      return new ProcessBuilder(sudo).start();
    }
    catch (IOException e) {
      throw new IllegalStateException("Cannot start sudo: " + e.getMessage(), e);
    }
  }

  @Override
  protected void onTextAvailable(String text, Key outputType) {
    if (outputType == ProcessOutputTypes.STDERR && text.contains(PROMPT)) {
      writePassword();
      return;
    }
    if (outputType == ProcessOutputTypes.STDERR && text.contains("incorrect password")) myOnWrongPassword.invoke();
    super.onTextAvailable(text, outputType);
  }

  private void writePassword() {
    try {
      OutputStream input = getProcessInput();
      input.write((myPasswordProvider.invoke() + "\n").getBytes(StandardCharsets.UTF_8));
      input.flush();
    }
    catch (IOException e) {
      myOnSignalError.invoke(e.getMessage());
    }
  }

  /** Asks the command to stop (SIGINT), as Ctrl+C would. */
  public void sendSIGINT() {
    try {
      new ProcessBuilder("kill", "-INT", String.valueOf(getProcess().pid())).start().waitFor();
    }
    catch (IOException e) {
      myOnSignalError.invoke("SIGINT: " + e.getMessage());
    }
    catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
  }
}
