/*
 * Exception raised when an SDK-aware execution context cannot resolve a Ruby SDK from its explicit
 * SDK, module or project.
 */
package org.jetbrains.plugins.ruby.ruby.run.context;

import java.text.MessageFormat;

import org.jetbrains.annotations.NotNull;

public class RubyNoSdkInContextException extends IllegalArgumentException {

  public RubyNoSdkInContextException(@NotNull RubySdkAwareExecutionContext contextBuilder) {
    // The explicit SDK is null when none was set.
    super(MessageFormat.format("Incorrect argument for RubyExecutionBuilder: unable to calc Ruby SDK with: sdk: {0}; project: {1}; module: {2}",
                               contextBuilder.getExplicitSdk(), contextBuilder.getProject(), contextBuilder.getModule()));

  }
}
