/*
 * Keeps the Ruby debugger's settings as an application service, in one state bean stored under the
 * name RubyDebuggerSettings in ruby.debugger.xml. The platform saves whatever getState returns
 * and, on load, passes a deserialized bean to loadState, which replaces the held object. Callers
 * read and change settings through getInstance().getState(). Because loading swaps the object, a
 * reference to an earlier state stops being the one that is saved.
 */
package org.jetbrains.plugins.ruby.ruby.debugger.settings;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;

import org.jetbrains.annotations.NotNull;

/**
 * The Ruby debugger's application-wide settings: connection timeout, stepping and evaluation
 * options, and what the debug gem is asked to do.
 */
@State(name = "RubyDebuggerSettings", storages = @Storage("ruby.debugger.xml"))
public class RubyDebuggerSettings implements PersistentStateComponent<RubyDebuggerSettings.RubyDebuggerSettingsState> {
  /**
   * Holds the field defaults until loadState replaces it.
   */
  private RubyDebuggerSettingsState myState = new RubyDebuggerSettingsState();

  @NotNull
  public static RubyDebuggerSettings getInstance() {
    // The single instance comes from the application's service container.
    return ApplicationManager.getApplication().getService(RubyDebuggerSettings.class);
  }

  @NotNull
  @Override
  public RubyDebuggerSettingsState getState() {
    // The live object is returned, so its setters change the persisted settings directly.
    return myState;
  }

  @Override
  public void loadState(@NotNull final RubyDebuggerSettingsState state) {
    // The bean is taken as given, not merged into the current one.
    myState = state;
  }

  /**
   * A bean the platform serializes through its getter and setter pairs; its field initializers are
   * the defaults a fresh install gets.
   */
  public static class RubyDebuggerSettingsState {
    /** Seconds to wait for the debugger's connection and answers. */
    private int myTimeout = 10;
    /**
     * Of the flags, multiprocess, non-suspended frames, smart step into, key-value hashes and
     * evaluation control default to on; the other three default to off.
     */
    private boolean myMultiprocess = true;
    private boolean myReadNonSuspendedFrames = true;
    private boolean myStepIntoProjectOnly = false;
    private boolean myPerformSmartStepInto = true;
    private boolean myStepOverGoIntoBlocks = false;
    private boolean myVerboseOutput = false;
    private boolean myKeyValueHashPresentation = true;
    private boolean myEvaluationControl = true;
    /** Seconds an evaluation may take. */
    private int myTimeLimit = 10;
    /** Megabytes an evaluation may allocate. */
    private int myMemoryLimit = 10;

    public int getTimeout() {
      return myTimeout;
    }

    /**
     * There is no range check: zero or a negative number is stored as given.
     */
    public void setTimeout(int timeout) {
      myTimeout = timeout;
    }

    public boolean isMultiprocess() {
      return myMultiprocess;
    }

    public void setMultiprocess(boolean multiprocess) {
      myMultiprocess = multiprocess;
    }

    public boolean isReadNonSuspendedFrames() {
      return myReadNonSuspendedFrames;
    }

    public void setReadNonSuspendedFrames(boolean readNonSuspendedFrames) {
      myReadNonSuspendedFrames = readNonSuspendedFrames;
    }

    public boolean isStepIntoProjectOnly() {
      return myStepIntoProjectOnly;
    }

    public void setStepIntoProjectOnly(boolean stepIntoProjectOnly) {
      myStepIntoProjectOnly = stepIntoProjectOnly;
    }

    public boolean isPerformSmartStepInto() {
      return myPerformSmartStepInto;
    }

    public void setPerformSmartStepInto(boolean performSmartStepInto) {
      myPerformSmartStepInto = performSmartStepInto;
    }

    public boolean shouldStepOverGoIntoBlocks() {
      return myStepOverGoIntoBlocks;
    }

    public void setShouldStepOverGoIntoBlocks(boolean stepOverGoIntoBlocks) {
      myStepOverGoIntoBlocks = stepOverGoIntoBlocks;
    }

    public boolean isVerboseOutput() {
      return myVerboseOutput;
    }

    public void setVerboseOutput(boolean verboseOutput) {
      myVerboseOutput = verboseOutput;
    }

    public boolean isKeyValueHashPresentation() {
      return myKeyValueHashPresentation;
    }

    public void setKeyValueHashPresentation(boolean keyValueHashPresentation) {
      myKeyValueHashPresentation = keyValueHashPresentation;
    }

    public boolean isEvaluationControl() {
      return myEvaluationControl;
    }

    public void setEvaluationControl(boolean evaluationControl) {
      myEvaluationControl = evaluationControl;
    }

    public int getTimeLimit() {
      return myTimeLimit;
    }

    /**
     * Stored as given, with no lower or upper bound.
     */
    public void setTimeLimit(int timeLimit) {
      myTimeLimit = timeLimit;
    }

    public int getMemoryLimit() {
      return myMemoryLimit;
    }

    /**
     * Stored as given, with no lower or upper bound.
     */
    public void setMemoryLimit(int memoryLimit) {
      myMemoryLimit = memoryLimit;
    }
  }
}
