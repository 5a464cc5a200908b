/*
 * Adds path-mapping settings to the base execution context. The mapping object starts out empty
 * and is carried over by the copy constructor that takes a runner context.
 */
package org.jetbrains.plugins.ruby.ruby.run.context;

import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.util.PathMappingSettings;

import org.jetbrains.annotations.NotNull;

public abstract class RubyAbstractRunnerExecutionContext<T extends RubyAbstractRunnerExecutionContext> extends RubyAbstractExecutionContext<T> {
  /**
   * Starts as a fresh empty settings object, so getPathMappings never returns null.
   */
  @NotNull private PathMappingSettings myPathMappings = new PathMappingSettings();

  public RubyAbstractRunnerExecutionContext() {
  }

  public RubyAbstractRunnerExecutionContext(@NotNull Sdk sdk) {
    super(sdk);
  }

  public RubyAbstractRunnerExecutionContext(@NotNull RubyAbstractExecutionContext source) {
    super(source);
  }

  public RubyAbstractRunnerExecutionContext(@NotNull RubyAbstractRunnerExecutionContext source) {
    // The cast picks the base-context copy constructor, which copies the shared settings.
    this((RubyAbstractExecutionContext)source);
    // The same PathMappingSettings object is stored, so both contexts share and see each other's
    // mapping changes.
    withPathMappings(source.getPathMappings());
  }

  @NotNull
  public PathMappingSettings getPathMappings() {
    return myPathMappings;
  }

  @NotNull
  public T withPathMappings(@NotNull PathMappingSettings pathMappings) {
    myPathMappings = pathMappings;
    return self();
  }
}
