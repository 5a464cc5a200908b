/*
 * Holds the settings of a before-run JRuby compile step: target directory, heap size, extra
 * compiler options and whether to empty the target first. writeExternal and readExternal store
 * these as attributes of a JDOM element, after the base task's own state. The string fields are
 * never null: they start as "", the setters ignore null, and reading maps a missing attribute to
 * "".
 */
package org.jetbrains.plugins.ruby.ruby.run.configuration.beforeRun.jrubyc;

import com.intellij.execution.BeforeRunTask;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Stores compile before run instance data.
 */
public class JRubyCompileBeforeRunTask extends BeforeRunTask<JRubyCompileBeforeRunTask> {

  /**
   * Attribute names under which each setting is saved in the XML element; writeExternal and
   * readExternal must use the same keys.
   */
  public static final String COMPILER_TARGET_PATH = "COMPILER_TARGET_PATH";
  public static final String COMPILER_HEAP_SIZE = "COMPILER_HEAP_SIZE";
  public static final String COMPILER_ADDITIONAL_OPTIONS = "COMPILER_ADDITIONAL_OPTIONS";
  public static final String COMPILER_CLEAR_TARGET_DIRECTORY = "COMPILER_CLEAR_TARGET_DIRECTORY";

  private String targetPath = "";
  private String heapSize = "";
  private String options = "";
  private boolean clearTarget;

  private static final int DEFAULT_HEAP_SIZE = 400;
  private static final boolean DEFAULT_CLEAR_TARGET = false;

  /**
   * Passes the provider's key to the base class so the task belongs to that provider; a new task
   * starts with heap size "400" and clearing turned off.
   */
  protected JRubyCompileBeforeRunTask() {
    super(JRubyCompileBeforeRunTaskProvider.ID);
    heapSize = String.valueOf(DEFAULT_HEAP_SIZE);
    clearTarget = DEFAULT_CLEAR_TARGET;
  }

  @Override
  public void writeExternal(@NotNull final Element element) {
    // The base task writes its own state before the compiler attributes are added.
    super.writeExternal(element);

    if (targetPath != null) {
      element.setAttribute(COMPILER_TARGET_PATH, targetPath);
    }
    if (heapSize != null) {
      element.setAttribute(COMPILER_HEAP_SIZE, heapSize);
    }
    if (options != null) {
      element.setAttribute(COMPILER_ADDITIONAL_OPTIONS,  options);
    }
    // The flag is written as "true" or "false", which readExternal parses back.
    element.setAttribute(COMPILER_CLEAR_TARGET_DIRECTORY, String.valueOf(clearTarget));
  }

  @Override
  public void readExternal(@NotNull final Element element) {
    super.readExternal(element);

    // A missing attribute gives "" rather than the constructor default, so an element with no heap
    // attribute leaves the heap size as "" and not "400".
    targetPath = element.getAttributeValue(COMPILER_TARGET_PATH);
    if (targetPath == null) {
      targetPath = "";
    }
    heapSize = element.getAttributeValue(COMPILER_HEAP_SIZE);
    if (heapSize == null) {
      heapSize = "";
    }
    options = element.getAttributeValue(COMPILER_ADDITIONAL_OPTIONS);
    if (options == null) {
      options = "";
    }
    // Boolean.valueOf yields false both for a missing attribute and for any text other than "true"
    // in any letter case.
    clearTarget = Boolean.valueOf(element.getAttributeValue(COMPILER_CLEAR_TARGET_DIRECTORY));
  }

  public String getTargetPath() {
    return targetPath;
  }

  public String getHeapSize() {
    return heapSize;
  }

  public String getAdditionalOptions() {
    return options;
  }

  public boolean clearTargetDirectory() {
    return clearTarget;
  }

  /**
   * A null argument leaves the current value in place, which keeps the field non-null.
   */
  public void setTargetPath(@Nullable String targetPath) {
    if (targetPath != null) this.targetPath = targetPath;
  }

  public void setHeapSize(String heapSize) {
    if (heapSize != null) this.heapSize = heapSize;
  }

  public void setOptions(String options) {
    if (options != null) this.options = options;
  }

  public void setClearTarget(boolean clearTarget) {
    this.clearTarget = clearTarget;
  }
}
