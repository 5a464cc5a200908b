/*
 * Settings provider that returns a new RubyCodeCompletionConfigurable on every createConfigurable
 * call, so the IDE can build the Ruby completion options section.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.completion;

import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.options.ConfigurableProvider;

import org.jetbrains.annotations.Nullable;

@SuppressWarnings("WeakerAccess")
public class RubyCodeCompletionConfigurableProducer extends ConfigurableProvider {
  @Nullable
  @Override
  public Configurable createConfigurable() {
    return new RubyCodeCompletionConfigurable();
  }
}
