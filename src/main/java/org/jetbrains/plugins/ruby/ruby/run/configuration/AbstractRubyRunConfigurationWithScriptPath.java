/*
 * Adds a script path and its arguments to the common Ruby settings. Both are kept non-null and the
 * path is kept in '/' form. They are saved as two more options after the base class's options, and
 * read back by name.
 */
package org.jetbrains.plugins.ruby.ruby.run.configuration;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.InvalidDataException;

import org.jdom.Element;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * A Ruby run configuration that runs a script with arguments.
 */
public abstract class AbstractRubyRunConfigurationWithScriptPath<T extends AbstractRubyRunConfigurationWithScriptPath<T>>
  extends AbstractRubyRunConfiguration<T> implements CommonRubyRunConfigurationParams {
  @NonNls private static final String SCRIPT_PATH = "SCRIPT_PATH";
  @NonNls private static final String SCRIPT_ARGS = "SCRIPT_ARGS";

  private String myScriptPath = "";
  private String myScriptArgs = "";

  protected AbstractRubyRunConfigurationWithScriptPath(@NotNull final Project project, @NotNull final ConfigurationFactory factory) {
    super(project, factory);
  }

  /**
   * Copies only the script path and the arguments; the setters of to apply their own
   * normalisation.
   */
  public static void copyParams(@NotNull final CommonRubyRunConfigurationParams from, @NotNull final CommonRubyRunConfigurationParams to) {
    to.setScriptPath(from.getScriptPath());
    to.setScriptArgs(from.getScriptArgs());
  }

  @Override
  public String getScriptPath() {
    return myScriptPath;
  }

  @Override
  public void setScriptPath(final String scriptPath) {
    // null becomes empty; otherwise separators become '/', so lib\run.rb becomes lib/run.rb.
    myScriptPath = scriptPath == null ? "" : asSysIndependentPath(scriptPath);
  }

  @Override
  public String getScriptArgs() {
    return myScriptArgs;
  }

  @Override
  public void setScriptArgs(final String scriptArgs) {
    myScriptArgs = scriptArgs == null ? "" : scriptArgs;
  }

  @Override
  public void readExternal(@NotNull final Element element) throws InvalidDataException {
    super.readExternal(element);
    // Read directly from the options without normalisation; a missing option gives an empty
    // string.
    myScriptPath = readOption(element, SCRIPT_PATH, "");
    myScriptArgs = readOption(element, SCRIPT_ARGS, "");
  }

  @Override
  public void writeExternal(@NotNull final Element element) {
    super.writeExternal(element);
    writeOption(element, SCRIPT_PATH, myScriptPath);
    writeOption(element, SCRIPT_ARGS, myScriptArgs);
  }
}
