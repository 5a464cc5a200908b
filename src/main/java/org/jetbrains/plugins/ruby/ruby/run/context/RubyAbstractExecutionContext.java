/*
 * Holds the mutable settings for launching a Ruby process: SDK, module and project, working
 * directory, execution mode, environment and several flags. Each with* setter changes this
 * instance and returns self(), so a chain of calls keeps the concrete subclass type. The instance
 * initializer sets the defaults before any constructor body runs, so constructor arguments applied
 * through withSdk or withModule override them. The copy constructor and copy() both give the new
 * context its own environment map but share every other object by reference.
 */
package org.jetbrains.plugins.ruby.ruby.run.context;

import com.intellij.execution.ExecutionMode;
import com.intellij.execution.ExecutionModes;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.vfs.VirtualFile;

import gnu.trove.THashMap;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.run.CmdlinePreprocessor;
import org.jetbrains.plugins.ruby.ruby.run.RubyCommandLine;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkType;

/**
 * T is the concrete subclass, which each subclass fixes by implementing self() to return this.
 */
public abstract class RubyAbstractExecutionContext<T extends RubyAbstractExecutionContext> implements Cloneable {
  @Nullable private Sdk mySdk;
  @Nullable private String myWorkingDirPath;
  @NotNull private ExecutionMode myExecutionMode;
  @Nullable private CmdlinePreprocessor myCommandLinePreprocessor;
  @Nullable private Project myProject;
  @Nullable private Module myModule;
  @Nullable private String myExecutionID;
  private boolean myWithParentEnv;
  private boolean myAskForSudo;
  private boolean myAllocatePty;
  private boolean mySpringPreloaderEnabled;
  @Nullable private RubyRunnerExecutionData myExecutionData;
  @NotNull private Map<String, String> myAdditionalEnvs;

  {
    // Defaults: same-thread execution, inherit the parent environment, no sudo, no PTY, Spring
    // preloader on, empty environment map.
    myExecutionMode = new ExecutionModes.SameThreadMode();
    myWithParentEnv = true;
    myAskForSudo = false;
    myAllocatePty = false;
    mySpringPreloaderEnabled = true;
    myAdditionalEnvs = new THashMap<String, String>();
  }

  /**
   * Leaves only the defaults set, for subclasses that configure everything later through with*
   * calls.
   */
  protected RubyAbstractExecutionContext() {
  }

  public RubyAbstractExecutionContext(@NotNull final Sdk sdk) {
    // Fails with IllegalArgumentException if the SDK type is not RubySdkType.
    withSdk(sdk);
  }

  public RubyAbstractExecutionContext(@NotNull final Module module) {
    // Also takes the project from the module.
    withModule(module);
  }

  /**
   * Copies field by field. The environment goes through withAdditionalEnvs, so the two contexts
   * get separate maps. SDK, module, execution mode and preprocessor are shared by reference.
   */
  public RubyAbstractExecutionContext(@NotNull RubyAbstractExecutionContext source) {
    mySdk = source.mySdk;
    myModule = source.myModule;
    myProject = source.myProject;
    myWorkingDirPath = source.myWorkingDirPath;
    myExecutionMode = source.myExecutionMode;
    myCommandLinePreprocessor = source.myCommandLinePreprocessor;
    myWithParentEnv = source.myWithParentEnv;
    myAskForSudo = source.myAskForSudo;
    myExecutionID = source.myExecutionID;
    myAllocatePty = source.myAllocatePty;
    mySpringPreloaderEnabled = source.mySpringPreloaderEnabled;
    withAdditionalEnvs(source.myAdditionalEnvs);
  }

  public boolean isSpringPreloaderEnabled() {
    return mySpringPreloaderEnabled;
  }

  public T withSpringPreloaderEnabled(boolean isEnabled) {
    mySpringPreloaderEnabled = isEnabled;
    return self();
  }

  /**
   * Lets the setters declared here return the subclass type instead of this base class.
   */
  @NotNull
  protected abstract T self();

  @Nullable
  public Sdk getRubySdk() {
    return mySdk;
  }

  @Nullable
  public Project getProject() {
    return myProject;
  }

  @Nullable
  public Module getModule() {
    return myModule;
  }

  @NotNull
  public T withModule(@Nullable Module module) {
    myModule = module;
    if (module != null) {
      myProject = module.getProject();
    }
    return self();
  }

  @NotNull
  public T withProject(@Nullable Project project) {
    myProject = project;
    return self();
  }

  public boolean hasModule() {
    return getModule() != null;
  }

  @NotNull
  public T withSdk(@Nullable Sdk rubySdk) throws IllegalArgumentException {
    if (rubySdk != null && !(rubySdk.getSdkType() instanceof RubySdkType)) {
      throw new IllegalArgumentException("Got " + rubySdk + " instead of Ruby SDK");
    }

    mySdk = rubySdk;
    return self();
  }

  @Nullable
  public String getWorkingDirPath() {
    return myWorkingDirPath;
  }

  @NotNull
  public T withWorkingDirPath(@Nullable String workingDirPath) {
    myWorkingDirPath = workingDirPath;
    return self();
  }

  @NotNull
  public T withWorkingDir(@Nullable VirtualFile workingDir) {
    // A null directory clears the path; otherwise the directory's canonical path is stored.
    return withWorkingDirPath(workingDir == null ? null : workingDir.getCanonicalPath());
  }

  @NotNull
  public T withExecutionID(@Nullable String executionID) {
    myExecutionID = executionID;
    return self();
  }

  @Nullable
  public String getExecutionID() {
    return myExecutionID;
  }

  public boolean isAllocatePty() {
    return myAllocatePty;
  }

  @NotNull
  public T withPty(boolean allocatePty) {
    myAllocatePty = allocatePty;
    return self();
  }

  @NotNull
  public ExecutionMode getExecutionMode() {
    return myExecutionMode;
  }

  @NotNull
  public T withExecutionMode(@NotNull ExecutionMode executionMode) {
    myExecutionMode = executionMode;
    return self();
  }

  @NotNull
  public T inSameThread(final int timeout, @NotNull final String title) {
    // Each inSameThread overload replaces the current mode with a new SameThreadMode and keeps
    // nothing from the earlier one.
    return withExecutionMode(new ExecutionModes.SameThreadMode(false, title, timeout));
  }

  @NotNull
  public T inSameThread(final int timeout) {
    return withExecutionMode(new ExecutionModes.SameThreadMode(timeout));
  }

  @NotNull
  public T inSameThread() {
    return withExecutionMode(new ExecutionModes.SameThreadMode());
  }

  @NotNull
  public T inSameThread(final int timeout, @NotNull final Runnable onTimeoutCallback) {
    // The anonymous subclass overrides onTimeout to only run the callback. The process handler,
    // command string and collected output it receives are ignored.
    return withExecutionMode(new ExecutionModes.SameThreadMode(timeout) {
      @Override
      public void onTimeout(@NotNull ProcessHandler processHandler,
                            @NotNull String commandLineString,
                            @NotNull ProcessOutput outputCollected,
                            @Nullable Throwable invocatorStack) {
        onTimeoutCallback.run();
      }
    });
  }

  @Nullable
  public RubyRunnerExecutionData getExecutionData() {
    return myExecutionData;
  }

  @NotNull
  public T withExecutionData(@Nullable RubyRunnerExecutionData executionData) {
    myExecutionData = executionData;
    return self();
  }

  @Nullable
  public CmdlinePreprocessor getCommandLinePreprocessor() {
    return myCommandLinePreprocessor;
  }

  /**
   * Changes the given command line in place and returns that same object. If no preprocessor is
   * set, the command line comes back untouched.
   */
  public RubyCommandLine preprocessCommandLine(@NotNull RubyCommandLine commandLine) {
    if (getCommandLinePreprocessor() != null) {
      getCommandLinePreprocessor().preprocess(commandLine);
    }
    return commandLine;
  }

  public T withCommandLinePreprocessor(@Nullable CmdlinePreprocessor commandLinePreprocessor) {
    myCommandLinePreprocessor = commandLinePreprocessor;
    return self();
  }

  @NotNull
  public T withParentEnv(boolean withParentEnv) {
    myWithParentEnv = withParentEnv;
    return self();
  }

  public boolean isWithParentEnv() {
    return myWithParentEnv;
  }

  @NotNull
  public T withAskForSudo(boolean askForSudo) {
    myAskForSudo = askForSudo;
    return self();
  }

  public boolean isAskForSudo() {
    return myAskForSudo;
  }

  @NotNull
  public Map<String, String> getAdditionalEnvs() {
    // Returns the live map, so a caller's put changes this context's environment.
    return myAdditionalEnvs;
  }

  @NotNull
  public T withAdditionalEnvs(@Nullable final Map<String, String> additionalEnv) {
    // Null becomes an empty map; otherwise the entries are copied, so later edits to the caller's
    // map don't reach this context.
    myAdditionalEnvs = (additionalEnv == null ? new THashMap<String, String>() : new THashMap<String, String>(additionalEnv));
    return self();
  }

  public T copy() {
    Object copy = null;
    try {
      // The class implements Cloneable, so Object.clone gives a shallow field-by-field copy; the
      // assert below only reports a null result when assertions are enabled.
      copy = clone();
    }
    catch (CloneNotSupportedException ignore) {
    }
    assert copy != null : "Could not clone " + this;
    // the shallow clone would share the env map, so give the copy its own
    return (T)((RubyAbstractExecutionContext)copy).withAdditionalEnvs(myAdditionalEnvs);
  }
}
