// Stand-in for the host platform's com.intellij.execution.util.ExecUtil.
package com.intellij.execution.util;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.CapturingProcessHandler;
import com.intellij.execution.process.ProcessOutput;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Runs command lines and waits for their output; shell quoting, temporary scripts, sudo. */
public final class ExecUtil {
  private ExecUtil() {
  }

  public static ProcessOutput execAndGetOutput(GeneralCommandLine commandLine) throws ExecutionException {
    return new CapturingProcessHandler(commandLine).runProcess();
  }

  public static ProcessOutput execAndGetOutput(GeneralCommandLine commandLine, int timeoutInMilliseconds) throws ExecutionException {
    return new CapturingProcessHandler(commandLine).runProcess(timeoutInMilliseconds);
  }

  public static String getWindowsShellName() {
    return "cmd.exe";
  }

  /** Quotes an argument for a Unix shell with single quotes. */
  public static String escapeUnixShellArgument(String argument) {
    return "'" + argument.replace("'", "'\"'\"'") + "'";
  }

  /** Writes an executable script to a temporary file. */
  public static File createTempExecutableScript(String prefix, String suffix, String content) throws IOException, ExecutionException {
    File file = File.createTempFile(prefix, suffix);
    file.deleteOnExit();
    Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
    if (!file.setExecutable(true, true)) throw new ExecutionException("Cannot make " + file + " executable");
    return file;
  }

  /** The command line run through sudo, which asks for the password with the prompt. */
  public static GeneralCommandLine sudoCommand(GeneralCommandLine commandLine, String prompt) throws ExecutionException, IOException {
    // This stub always runs plain sudo. The platform asks for the password through a graphical
    // prompt where one is available.
    List<String> command = new ArrayList<>();
    command.add("sudo");
    command.add("-p");
    command.add(prompt);
    command.addAll(commandLine.getCommandLineList(null));
    GeneralCommandLine sudo = new GeneralCommandLine(command);
    sudo.withWorkDirectory(commandLine.getWorkDirectory());
    sudo.withEnvironment(commandLine.getEnvironment());
    sudo.withParentEnvironmentType(commandLine.getParentEnvironmentType());
    sudo.withCharset(commandLine.getCharset());
    return sudo;
  }
}
