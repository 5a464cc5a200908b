/*
 * Empty interface that declares no members for implementors.
 */
package org.jetbrains.plugins.ruby.ruby.run.context;

public interface RubyRunnerExecutionData {
}
