package org.jetbrains.plugins.ruby.remote;

/**
 * Marks credentials contributions that are offered when configuring a remote Ruby interpreter.
 */
public interface RubyCredentialsContribution {
}
