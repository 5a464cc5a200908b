/*
 * Base for playback commands that carry a project and parsed options; subclasses read their
 * settings through getOptions and can call clearCaches so a measurement starts cold.
 */
package org.jetbrains.ruby.performanceTesting;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.playback.commands.AbstractCommand;
import com.intellij.psi.impl.source.resolve.ResolveCache;
import com.sampullara.cli.Args;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.cache.RubySymbolsLookupCache;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.TypeInferenceContext;

public abstract class RubyAbstractCommand<T> extends AbstractCommand {
  @NotNull
  private final Project myProject;
  @NotNull
  private final T myOptions;

  public RubyAbstractCommand(@NotNull Project project,
                             @NotNull String text,
                             int line,
                             @NotNull String commandName,
                             @NotNull T options,
                             boolean executeInAwt) {
    super(text, line, executeInAwt);
    // Options are parsed only when the text starts with the command name, otherwise they keep
    // their defaults. The rest is trimmed and split on single spaces, so "%rubyGetAncestors a b"
    // yields the tokens a and b.
    if (text.startsWith(commandName)) {
      Args.parse(options, text.substring(commandName.length()).trim().split(" "));
    }
    myOptions = options;
    myProject = project;
  }

  @NotNull
  public Project getProject() {
    return myProject;
  }

  @NotNull
  public T getOptions() {
    return myOptions;
  }

  protected void clearCaches() {
    // All three project caches are cleared so the next query recomputes its results instead of
    // reusing earlier ones.
    RubySymbolsLookupCache.getInstance(myProject).clearEverything();
    TypeInferenceContext.getInstance(myProject).clear();
    ResolveCache.getInstance(myProject).clearCache(true);
  }
}
