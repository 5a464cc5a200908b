/*
 * Fills completion with exception class names. It walks every class and module in the name index
 * over the project and all its libraries, keeps those ExceptionCachingFilter accepts, and adds
 * each under its short name with an exception icon and the EXCEPTION grouping priority. The
 * contributor only invokes it where the rescue filter matched, so the provider itself does no
 * position checks.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.completion.exception;

import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionProvider;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.completion.PrioritizedLookupElement;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.ProcessingContext;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.ExceptionCachingFilter;
import org.jetbrains.plugins.ruby.ruby.codeInsight.completion.RubyCompletionGrouping;
import org.jetbrains.plugins.ruby.ruby.codeInsight.completion.RubyLookupElement;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.RElementWithFQN;
import org.jetbrains.plugins.ruby.ruby.lang.psi.indexes.RubyClassModuleNameIndex;

public class ExceptionCompletionProvider extends CompletionProvider<CompletionParameters> {

  @Override
  protected void addCompletions(@NotNull CompletionParameters parameters,
                                @NotNull ProcessingContext context,
                                @NotNull CompletionResultSet result) {
    final Project project = parameters.getPosition().getProject();
    // The whole index is scanned on each invocation; matching on the typed prefix is left to the
    // result set.
    RubyClassModuleNameIndex.processAll(project,
                                        GlobalSearchScope.allScope(project),
                                        element -> {
                                          // The index hands out only elements that carry a fully
                                          // qualified name.
                                          final RElementWithFQN container = element;

                                          // The scan can be long, so this lets the platform abort
                                          // it when completion is cancelled, by throwing
                                          // ProcessCanceledException out of the loop.
                                          ProgressManager.checkCanceled();
                                          if (ExceptionCachingFilter.isAccepted(container)) {
                                            // Only the last name segment is shown, so a class
                                            // whose fully qualified name is A::B::MyError appears
                                            // as MyError; the priority value places these entries
                                            // with the rest of the exception group.
                                            final LookupElement lookupElement = PrioritizedLookupElement.withPriority(
                                              new RubyLookupElement(container.getFQN().getShortName(), null, null, true,
                                                                    AllIcons.Nodes.ExceptionClass, null),
                                              RubyCompletionGrouping.EXCEPTION.getValue());
                                            result.addElement(lookupElement);
                                          }

                                          // Returning true keeps the index walk going; returning
                                          // false would stop it after the first element.
                                          return true;
                                        });
  }
}
