package org.jetbrains.plugins.ruby.rails.actions.generators;

import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;

import org.jetbrains.annotations.NotNull;

/**
 * The options of "rails generate" that the project remembers: the environment and the --pretend, --force, --skip,
 * --backtrace, --svn and --git flags. The public fields are the saved state.
 */
@State(name = "RailsGeneratorsOptions", storages = @Storage("rubyGenerators.xml"))
public class GeneratorOptions implements PersistentStateComponent<GeneratorOptions> {
  /**
   * These public fields are the serialized state, stored under their names. Renaming a field drops
   * the value users have saved for it.
   */
  public String ENVIRONMENT = "development";
  public boolean PRETEND = false;
  public boolean FORCE = false;
  public boolean SKIP = false;
  public boolean BACKTRACE = false;
  public boolean SVN = false;
  public boolean GIT = false;

  @Override
  public GeneratorOptions getState() {
    // The component is its own state, so these fields are exactly what gets saved.
    return this;
  }

  @Override
  public void loadState(@NotNull GeneratorOptions state) {
    ENVIRONMENT = state.ENVIRONMENT;
    PRETEND = state.PRETEND;
    FORCE = state.FORCE;
    SKIP = state.SKIP;
    BACKTRACE = state.BACKTRACE;
    SVN = state.SVN;
    GIT = state.GIT;
  }
}
