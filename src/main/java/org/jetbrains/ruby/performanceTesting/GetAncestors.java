/*
 * Times the ancestor query for one constant named by the fqn option. The symbol is looked up
 * inside a read action, caches are optionally cleared, and only the ancestor query is timed; the
 * report gives the ancestor count, the name and the elapsed milliseconds.
 */
package org.jetbrains.ruby.performanceTesting;

import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.playback.PlaybackContext;
import com.intellij.openapi.util.ActionCallback;
import com.jetbrains.performancePlugin.utils.ActionCallbackProfilerStopper;
import com.sampullara.cli.Argument;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.concurrency.Promise;
import org.jetbrains.concurrency.Promises;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.util.ResolveAncestor;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.util.SymbolHierarchy;

public class GetAncestors extends RubyAbstractCommand<GetAncestors.Options> {
  public static final String PREFIX = "%rubyGetAncestors";

  public GetAncestors(@NotNull Project project, @NotNull String text, int line) {
    super(project, text, line, PREFIX, new Options(), false);
  }

  @Override
  protected Promise<Object> _execute(PlaybackContext context) {
    ActionCallback actionCallback = new ActionCallbackProfilerStopper();
    ReadAction.run(() -> {
      // The finally block completes the callback on every path, including the early return for an
      // unknown name and any thrown exception, so the returned promise always settles.
      try {
        Options options = getOptions();
        Symbol symbol = SymbolUtil.findConstantByFQN(getProject(), options.fqn);
        if (symbol == null) {
          context.error("fqn not found", getLine());
          return;
        }
        if (options.clearCache) {
          clearCaches();
        }
        // Timing starts after the lookup and cache clearing, so neither counts toward the reported
        // milliseconds.
        long time = System.currentTimeMillis();
        List<ResolveAncestor> ancestors = SymbolHierarchy.getAncestorsCaching(symbol, null);
        context.message(String.format("Got %d for %s with %dms", ancestors.size(), options.fqn, System.currentTimeMillis() - time),
                        getLine());
      }
      finally {
        actionCallback.setDone();
      }
    });
    return Promises.toPromise(actionCallback);
  }

  /**
   * Filled from the command text by the base class; fqn is the full constant name to look up, and
   * clearCache empties the Ruby caches before timing.
   */
  public static class Options {
    @Argument
    public String fqn;
    @Argument
    public boolean clearCache;
  }
}
