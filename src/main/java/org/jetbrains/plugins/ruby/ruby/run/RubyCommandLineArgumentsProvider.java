/*
 * Base for argument providers that can also disable their parameter widgets and report which Ruby
 * SDK they target.
 */
package org.jetbrains.plugins.ruby.ruby.run;

import com.intellij.execution.process.CommandLineArgumentsProvider;
import com.intellij.openapi.projectRoots.Sdk;

import org.jetbrains.annotations.Nullable;

public abstract class RubyCommandLineArgumentsProvider extends CommandLineArgumentsProvider {

  /**
   * Switches all parameters widgets to disabled state
   */
  public abstract void disableParametersActions();


  @Nullable
  public abstract Sdk getSdk();
}
