/*
 * Supplies a fixed list of Slim filter names as completion items, whatever the context.
 */
package org.jetbrains.plugins.slim.codeInsight.completion;

import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionProvider;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.util.ProcessingContext;

import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;

public class SlimFilterCompletionProvider extends CompletionProvider<CompletionParameters> {
  @Override
  protected void addCompletions(@NotNull final CompletionParameters parameters, @NotNull final ProcessingContext context,
                                @NotNull final CompletionResultSet result) {
    // Each name carries a trailing colon, so choosing "css" inserts "css:", the form the filter is
    // written in.
    Stream.of("javascript", "coffee", "css", "styl", "less", "scss", "sass")
      .forEach(s -> result.addElement(LookupElementBuilder.create(s + ":")));
  }
}
