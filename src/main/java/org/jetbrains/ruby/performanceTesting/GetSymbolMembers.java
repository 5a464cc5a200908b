/*
 * Times resolving a constant by its fqn option and collecting all its members through a type built
 * from the symbol. Caches may be cleared first, outside the timed span; the report shows the
 * member count, the name, the context option text and the elapsed milliseconds.
 */
package org.jetbrains.ruby.performanceTesting;

import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.playback.PlaybackContext;
import com.intellij.openapi.util.ActionCallback;
import com.jetbrains.performancePlugin.utils.ActionCallbackProfilerStopper;
import com.sampullara.cli.Argument;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.concurrency.Promise;
import org.jetbrains.concurrency.Promises;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.Context;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RTypeFactory;

public class GetSymbolMembers extends RubyAbstractCommand<GetSymbolMembers.Options> {
  public static final String PREFIX = "%rubyGetSymbolMembers";

  public GetSymbolMembers(@NotNull Project project, @NotNull String text, int line) {
    super(project, text, line, PREFIX, new Options(), false);
  }

  @Override
  protected Promise<Object> _execute(PlaybackContext context) {
    ActionCallback actionCallback = new ActionCallbackProfilerStopper();
    ReadAction.run(() -> {
      Options options = getOptions();
      if (options.clearCache) {
        clearCaches();
      }
      // The timed span covers the constant lookup, building the type and collecting its members.
      long time = System.currentTimeMillis();
      Symbol symbol = SymbolUtil.findConstantByFQN(getProject(), options.fqn);
      RType type = RTypeFactory.createTypeBySymbol(symbol);
      // ACCEPT_ALL keeps every member, and the second argument passed here is null.
      Collection<Symbol> members = type.getMembers(Symbol.Filter.ACCEPT_ALL, null);
      context.message(String.format("Got %d for %s with %s %dms", members.size(), options.fqn, options.context, System.currentTimeMillis() - time),
                      getLine());
      actionCallback.setDone();
    });
    return Promises.toPromise(actionCallback);
  }

  @NotNull
  private Context getContext() {
    switch (getOptions().context) {
      case "INSTANCE":
        return Context.INSTANCE;
      case "CLASS":
        return Context.CLASS;
      case "INSTANCE_PRIVATE":
        return Context.INSTANCE_PRIVATE;
      case "CLASS_PRIVATE":
        return Context.CLASS_PRIVATE;
      default:
        throw new IllegalArgumentException(getOptions().context);
    }
  }

  public static class Options {
    @Argument
    public String fqn;
    /**
     * Stays INSTANCE when the command text does not set it.
     */
    @Argument
    public String context = "INSTANCE";
    @Argument
    public boolean clearCache;
  }
}
