// Stand-in for the host platform's com.intellij.execution.configurations.GeneralCommandLine.
package com.intellij.execution.configurations;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.process.ProcessNotCreatedException;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.UserDataHolder;
import com.intellij.util.execution.CommandLineArgumentEncoder;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** An executable with its parameters, environment and working folder; starts a real process. */
public class GeneralCommandLine implements UserDataHolder {
  public enum ParentEnvironmentType {NONE, SYSTEM, CONSOLE}

  private String myExePath;
  private File myWorkDirectory;
  private final Map<String, String> myEnvParams = new LinkedHashMap<>();
  private ParentEnvironmentType myParentEnvironmentType = ParentEnvironmentType.CONSOLE;
  private final ParametersList myProgramParams = new ParametersList();
  private Charset myCharset = Charset.defaultCharset();
  private boolean myRedirectErrorStream;
  private File myInputFile;
  private final Map<Key<?>, Object> myUserData = new ConcurrentHashMap<>();

  public GeneralCommandLine() {
  }

  public GeneralCommandLine(String... command) {
    this(Arrays.asList(command));
  }

  public GeneralCommandLine(List<String> command) {
    if (!command.isEmpty()) {
      // The first element is stored untrimmed here, whereas setExePath trims it. The platform
      // constructor sets the executable through setExePath.
      myExePath = command.get(0);
      myProgramParams.addAll(command.subList(1, command.size()));
    }
  }

  /** A copy of another command line: executable, parameters, environment, folder and charset. */
  protected GeneralCommandLine(GeneralCommandLine original) {
    myExePath = original.myExePath;
    myWorkDirectory = original.myWorkDirectory;
    myEnvParams.putAll(original.myEnvParams);
    myParentEnvironmentType = original.myParentEnvironmentType;
    myProgramParams.addAll(original.myProgramParams.getList());
    myCharset = original.myCharset;
    myRedirectErrorStream = original.myRedirectErrorStream;
    myInputFile = original.myInputFile;
    myUserData.putAll(original.myUserData);
  }

  public String getExePath() {
    return myExePath;
  }

  public void setExePath(String exePath) {
    myExePath = exePath == null ? null : exePath.trim();
  }

  public GeneralCommandLine withExePath(String exePath) {
    setExePath(exePath);
    return this;
  }

  public File getWorkDirectory() {
    return myWorkDirectory;
  }

  public void setWorkDirectory(String path) {
    setWorkDirectory(path == null ? null : new File(path));
  }

  public void setWorkDirectory(File workDirectory) {
    myWorkDirectory = workDirectory;
  }

  public GeneralCommandLine withWorkDirectory(String path) {
    setWorkDirectory(path);
    return this;
  }

  public GeneralCommandLine withWorkDirectory(File workDirectory) {
    setWorkDirectory(workDirectory);
    return this;
  }

  /** The variables set for the process, on top of the parent environment; can be changed in place. */
  public Map<String, String> getEnvironment() {
    return myEnvParams;
  }

  public GeneralCommandLine withEnvironment(Map<String, String> environment) {
    if (environment != null) myEnvParams.putAll(environment);
    return this;
  }

  public GeneralCommandLine withEnvironment(String key, String value) {
    myEnvParams.put(key, value);
    return this;
  }

  public void setPassParentEnvironment(boolean passParentEnvironment) {
    withParentEnvironmentType(passParentEnvironment ? ParentEnvironmentType.CONSOLE : ParentEnvironmentType.NONE);
  }

  public GeneralCommandLine withPassParentEnvironment(boolean passParentEnvironment) {
    setPassParentEnvironment(passParentEnvironment);
    return this;
  }

  public ParentEnvironmentType getParentEnvironmentType() {
    return myParentEnvironmentType;
  }

  public GeneralCommandLine withParentEnvironmentType(ParentEnvironmentType type) {
    myParentEnvironmentType = type;
    return this;
  }

  /** The environment the process inherits: this program's own, unless the type is NONE. */
  public Map<String, String> getParentEnvironment() {
    // Here CONSOLE and SYSTEM both give System.getenv(). In the platform only SYSTEM does, and
    // CONSOLE gives the environment map the platform loads itself, which on some systems comes
    // from a login shell.
    return myParentEnvironmentType == ParentEnvironmentType.NONE ? Collections.emptyMap() : System.getenv();
  }

  public void addParameter(String parameter) {
    myProgramParams.add(parameter);
  }

  public void addParameters(String... parameters) {
    myProgramParams.addAll(parameters);
  }

  public void addParameters(List<String> parameters) {
    myProgramParams.addAll(parameters);
  }

  public GeneralCommandLine withParameters(String... parameters) {
    addParameters(parameters);
    return this;
  }

  public GeneralCommandLine withParameters(List<String> parameters) {
    addParameters(parameters);
    return this;
  }

  public ParametersList getParametersList() {
    return myProgramParams;
  }

  public Charset getCharset() {
    return myCharset;
  }

  public void setCharset(Charset charset) {
    myCharset = charset;
  }

  public GeneralCommandLine withCharset(Charset charset) {
    setCharset(charset);
    return this;
  }

  public void setRedirectErrorStream(boolean redirectErrorStream) {
    myRedirectErrorStream = redirectErrorStream;
  }

  /** The executable and the parameters, each one quoted where it holds spaces or quotes. */
  public String getCommandLineString() {
    return getCommandLineString(null);
  }

  public String getCommandLineString(String exeName) {
    return ParametersList.join(getCommandLineList(exeName));
  }

  /** The command line with every argument passed through the encoder, joined by spaces. */
  public String getCommandLineString(String exeName, CommandLineArgumentEncoder encoder) {
    StringBuilder result = new StringBuilder();
    for (String argument : getCommandLineList(exeName)) {
      StringBuilder encoded = new StringBuilder(argument);
      encode(encoder, encoded);
      if (result.length() > 0) result.append(' ');
      result.append(encoded);
    }
    return result.toString();
  }

  private static void encode(CommandLineArgumentEncoder encoder, StringBuilder argument) {
    try {
      Method method = encoder.getClass().getMethod("encodeArgument", StringBuilder.class);
      method.setAccessible(true);
      method.invoke(encoder, argument);
    }
    catch (ReflectiveOperationException e) {
      throw new IllegalStateException("Cannot encode an argument with " + encoder, e);
    }
  }

  /** The executable (or the given name instead) followed by the parameters. */
  public List<String> getCommandLineList(String exeName) {
    List<String> result = new ArrayList<>();
    String exe = exeName != null ? exeName : myExePath;
    if (exe != null) result.add(exe);
    result.addAll(myProgramParams.getList());
    return result;
  }

  public ProcessBuilder toProcessBuilder() throws ExecutionException {
    if (myExePath == null || myExePath.isEmpty()) throw new ExecutionException("No executable given");
    // The argument list reaches ProcessBuilder unchanged in this stub. The platform first quotes
    // and escapes the arguments as the operating system needs, for example on Windows.
    ProcessBuilder builder = new ProcessBuilder(getCommandLineList(null));
    Map<String, String> environment = builder.environment();
    if (myParentEnvironmentType == ParentEnvironmentType.NONE) environment.clear();
    for (Map.Entry<String, String> entry : myEnvParams.entrySet()) {
      // Entries with a null name or value are dropped silently here. The platform checks each
      // variable name and value before starting the process and fails with an error on one that is
      // not valid.
      if (entry.getKey() != null && entry.getValue() != null) environment.put(entry.getKey(), entry.getValue());
    }
    if (myWorkDirectory != null) builder.directory(myWorkDirectory);
    if (myInputFile != null) builder.redirectInput(myInputFile);
    builder.redirectErrorStream(myRedirectErrorStream);
    return builder;
  }

  /** Starts the process: the executable, its parameters, the environment and the working folder. */
  public Process createProcess() throws ExecutionException {
    if (myWorkDirectory != null && !myWorkDirectory.isDirectory()) {
      throw new ProcessNotCreatedException("Cannot start process, the working directory '" + myWorkDirectory + "' does not exist", this);
    }
    try {
      return startProcess(toProcessBuilder());
    }
    catch (IOException e) {
      throw new ProcessNotCreatedException(e.getMessage(), e, this);
    }
  }

  protected Process startProcess(ProcessBuilder builder) throws IOException {
    return builder.start();
  }

  @Override
  @SuppressWarnings("unchecked")
  public <T> T getUserData(Key<T> key) {
    return (T)myUserData.get(key);
  }

  @Override
  public <T> void putUserData(Key<T> key, T value) {
    if (value == null) myUserData.remove(key);
    else myUserData.put(key, value);
  }

  @Override
  public String toString() {
    return getCommandLineString();
  }
}
