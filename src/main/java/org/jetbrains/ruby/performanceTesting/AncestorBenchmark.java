/*
 * Benchmarks ancestor lookup for every capitalized constant name in the Ruby resolution stub
 * index. Inside one read action it resolves each name to a symbol, optionally clears caches, times
 * the ancestor query and reports progress, then prints the ten slowest lookups and the total time
 * before completing the callback behind the returned promise.
 */
package org.jetbrains.ruby.performanceTesting;

import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.playback.PlaybackContext;
import com.intellij.openapi.util.ActionCallback;
import com.intellij.openapi.util.Trinity;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.stubs.StubIndex;
import com.jetbrains.performancePlugin.utils.ActionCallbackProfilerStopper;
import com.sampullara.cli.Argument;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.concurrency.Promise;
import org.jetbrains.concurrency.Promises;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.FQN;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.util.ResolveAncestor;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.util.SymbolHierarchy;
import org.jetbrains.plugins.ruby.ruby.lang.psi.indexes.RubyResolutionIndex;

public class AncestorBenchmark extends RubyAbstractCommand<AncestorBenchmark.Options> {
  public static final String PREFIX = "%rubyAncestors";

  public AncestorBenchmark(@NotNull Project project, @NotNull String text, int line) {
    super(project, text, line, PREFIX, new Options(), false);
  }

  @Override
  protected Promise<Object> _execute(PlaybackContext context) {
    Project project = getProject();
    ActionCallback actionCallback = new ActionCallbackProfilerStopper();
    ReadAction.run(() -> {
      int step = 0;
      List<Trinity<Symbol, List<ResolveAncestor>, Long>> results = new ArrayList<>();
      // Index keys become FQNs, and only those whose short name starts with a capital letter are
      // kept, since Ruby constant names are capitalized.
      Collection<FQN> constantFQNs = StubIndex.getInstance()
        .getAllKeys(RubyResolutionIndex.KEY, project)
        .stream()
        .map((it) -> FQN.of(it))
        .filter((it) -> StringUtil.isCapitalized(it.getShortName()))
        .collect(Collectors.toList());
      int size = constantFQNs.size();
      // The total starts after the key scan, so it covers symbol lookups, cache clearing and
      // ancestor queries but not collecting the names.
      long totalTime = System.currentTimeMillis();

      // todo cancel with action callbacks
      for (FQN fqn : constantFQNs) {
        Symbol symbol = SymbolUtil.findConstantByFQN(project, fqn, null);
        if (symbol == null)
          continue;

        if (getOptions().clearCache) {
          clearCaches();
        }

        // Only the ancestor query is timed; the symbol lookup and any cache clearing fall outside
        // each entry's time.
        long time = System.currentTimeMillis();
        List<ResolveAncestor> caching = SymbolHierarchy.getAncestorsCaching(symbol, null);
        results.add(Trinity.create(symbol, caching, System.currentTimeMillis() - time));
        // step counts only resolved symbols while size counts all names, so the last report can
        // read below size, for example (300/350).
        if (++step % 100 == 0) {
          context.message("(" + step + "/" + size + ")", getLine());
        }
      }

      // Sorting ascending by elapsed time puts the slowest entries last; with 25 results the loop
      // prints indices 15 to 24, and with fewer than 10 it prints them all.
      results.sort(Comparator.comparing(it -> it.getThird()));
      for (int i = Math.max(0, (results.size() - 10)); i < results.size(); i++) {
        context.message(String.format("%s %d %dms",
                                      results.get(i).getFirst().getFQNWithNesting().getFullPath(),
                                      results.get(i).getSecond().size(),
                                      results.get(i).getThird()), getLine());
      }
      context.message("total: " + (System.currentTimeMillis() - totalTime), getLine());
      actionCallback.setDone();
    });
    return Promises.toPromise(actionCallback);
  }

  public static class Options {
    @Argument
    public boolean clearCache;
  }
}
