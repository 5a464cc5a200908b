/*
 * Contract for turning a step keyword, step text and optional multiline argument into step
 * definition snippet text.
 */
package org.jetbrains.plugins.ruby.cucumber.inspections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface StepDefinitionsSnippetProvider {
  String makeSnippet(@NotNull String stepKeyword, @NotNull String stepName, @Nullable final MultilineArgClassStub multilineArgName);
}
