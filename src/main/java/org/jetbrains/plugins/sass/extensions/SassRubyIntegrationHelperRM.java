/*
 * Connects Sass support to the Ruby plugin: it feeds Ruby-defined Sass functions into completion
 * and name resolution, runs scripts with a module's Ruby SDK, checks whether a gem is installed
 * and picks a Compass settings page. Completion and resolution both go through
 * processFunctionExtensions. That method looks up each Ruby module named by
 * SassExtension.getAppropriateRubyModules as a constant in the project and walks its children,
 * passing only named method-like symbols to a callback. Completion turns each such symbol into a
 * lookup item whose insertion adds parentheses. Resolution wraps each matching symbol together
 * with its PSI declaration, so documentation can be produced from it later.
 */
package org.jetbrains.plugins.sass.extensions;

import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.completion.InsertionContext;
import com.intellij.codeInsight.completion.util.ParenthesesInsertHandler;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.util.registry.Registry;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.Processor;

import java.util.Collection;
import java.util.LinkedList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.gem.GemInfo;
import org.jetbrains.plugins.ruby.gem.GemManager;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.completion.MethodInsertHandlerCreator;
import org.jetbrains.plugins.ruby.ruby.codeInsight.completion.RubyAbstractMethodInsertHandler;
import org.jetbrains.plugins.ruby.ruby.codeInsight.completion.RubyLookupElement;
import org.jetbrains.plugins.ruby.ruby.codeInsight.completion.RubyMethodInsertHandler;
import org.jetbrains.plugins.ruby.ruby.codeInsight.completion.RubyPsiLookupElement;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Types;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.RMethodSymbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolProcessor;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.util.SymbolHierarchy;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RTypeFactory;
import org.jetbrains.plugins.ruby.ruby.lang.documentation.RubyDocumentationProvider;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.presentation.SymbolLookupUtil;
import org.jetbrains.plugins.ruby.ruby.run.context.RubyScriptExecutionContext;
import org.jetbrains.plugins.sass.extensions.compass.CompassConfigurable;
import org.jetbrains.plugins.sass.extensions.compass.CompassSassExtension;
import org.jetbrains.plugins.scss.SASSSCSSLangUtil;

public class SassRubyIntegrationHelperRM extends SassRubyIntegrationHelper {
  /**
   * Stateless, so one shared instance serves every lookup item created by completion.
   */
  private static final MyMethodInsertHandlerCreator METHOD_INSERT_HANDLER_CREATOR = new MyMethodInsertHandlerCreator();

  @Override
  public void fillCompletionResultWithExtensionFunctions(@NotNull final CompletionResultSet result,
                                                         @NotNull Project project,
                                                         @NotNull GlobalSearchScope scope) {
    // Read once before the walk so that every symbol's displayed name is adapted to the same typed
    // prefix.
    final String prefix = result.getPrefixMatcher().getPrefix();
    processFunctionExtensions(project, symbol -> {
      final RType rType = RTypeFactory.createTypeBySymbol(symbol);
      final String declarationName = SASSSCSSLangUtil.normalizedDeclarationName(StringUtil.notNullize(symbol.getName()), prefix);
      // Items that the Ruby lookup utility declines to build (null) are skipped rather than added.
      final LookupElement lookupElement = SymbolLookupUtil.createLookupItemImpl(symbol, rType, declarationName, false, true, METHOD_INSERT_HANDLER_CREATOR);
      if (lookupElement != null) {
        result.addElement(lookupElement);
      }
      // Returning true keeps the walk going, so all method-like children of all modules are
      // offered.
      return true;
    });
  }

  @NotNull
  @Override
  public Collection<? extends SassExtensionFunctionInfo> findExtensionFunctions(@NotNull final String name,
                                                                                @NotNull Project project,
                                                                                @NotNull GlobalSearchScope element) {
    final Collection<SassExtensionFunctionInfo> result = new LinkedList<>();
    processFunctionExtensions(
            project,
            symbol -> {
              final String declarationName = symbol.getName();
              // Uses the Sass-specific name comparison from SASSSCSSLangUtil rather than
              // String.equals; several symbols can match, and each one is collected.
              if (SASSSCSSLangUtil.nameEquals(name, declarationName)) {
                final PsiElement declarationPsi = symbol.getPsiElement();
                // Symbols without a PSI declaration are dropped, because the documentation of the
                // result is generated from that declaration.
                if (declarationPsi != null) {
                  // Only RMethodSymbol exposes an argument presentation; other method-like symbols
                  // get an empty argument string, and the file path is always empty.
                  final String argsString = symbol instanceof RMethodSymbol ? StringUtil.notNullize(((RMethodSymbol)symbol).getArgsPresentation()) : "";
                  result.add(new MySassExtensionFunctionInfo(declarationName, argsString, "", declarationPsi));
                }
              }
              return true;
            }
    );
    return result;
  }

  @Override
  public boolean isSassExtensionLookupObject(@Nullable Object object) {
    // Adds Ruby PSI lookup items, which are produced by
    // fillCompletionResultWithExtensionFunctions, to whatever the base helper already recognises.
    return super.isSassExtensionLookupObject(object) || object instanceof RubyPsiLookupElement;
  }

  @NotNull
  @Override
  public CompassSassExtension getCompassExtension() {
    // Fetches the registered RubyCompassExtension instance from the Sass extension point and
    // exposes it as a CompassSassExtension.
    return (CompassSassExtension)SassExtension.EXTENSION_POINT_NAME.findExtension(RubyCompassExtension.class);
  }

  @Override
  public boolean hasRubyPlugin() {
    return true;
  }

  @Override
  public boolean isRubyModule(@NotNull Module module) {
    return RModuleUtil.getInstance().hasRubySupport(module);
  }

  @Override
  public ProcessOutput execScript(@NotNull Module module,
                                  @Nullable String workingDirectory,
                                  @NotNull String command,
                                  @NotNull String... arguments) throws ExecutionException {
    // Without a Ruby SDK for the module, execution falls back to the base helper's implementation.
    final Sdk sdk = RModuleUtil.getInstance().findRubySdkForModule(module);
    if (sdk != null) {
      return RubyScriptExecutionContext.create(command, sdk)
          .withModule(module)
          .withWorkingDirPath(workingDirectory)
          .inSameThread(Registry.intValue("command.line.execution.timeout"))
          .withArguments(arguments)
          .executeScript();
    }
    return super.execScript(module, workingDirectory, command, arguments);
  }

  @Override
  public boolean isGemInstalled(@NotNull String gemNameOrUrl, @NotNull Module module) {
    // Gems are only looked up for modules with Ruby support; other modules always report false.
    if (!isRubyModule(module)) {
      return false;
    }

    final GemInfo gem = GemManager.findGem(module, gemNameOrUrl);
    if (gem != null) {
      return true;
    }

    // If no gem matches by name, the argument is treated as a URL and compared exactly with the
    // URL of each gem.
    for (GemInfo gemInfo: GemManager.getAllGems(module)) {
      if (gemInfo.getUrl().equals(gemNameOrUrl)) {
        return true;
      }
    }

    return false;
  }

  @NotNull
  @Override
  public Configurable createCompassConfigurable(@NotNull Module module, boolean fullMode) {
    // The extension comes from the global helper instance, not from this object; modules with Ruby
    // support get the Ruby-specific Compass page.
    final CompassSassExtension extension = SassRubyIntegrationHelper.getInstance().getCompassExtension();
    return isRubyModule(module) ? new CompassConfigurableForRubyModule(module, extension, fullMode)
                                : new CompassConfigurable(module, extension, fullMode);
  }

  private static void processFunctionExtensions(@NotNull Project project, @NotNull Processor<Symbol> processor) {
    // A module name that does not resolve to a constant yields null, which processModule ignores.
    for (String moduleName : SassExtension.getAppropriateRubyModules()) {
      processModule(processor, SymbolUtil.findConstantByFQN(project, moduleName));
    }
  }

  private static void processModule(final Processor<Symbol> processor, Symbol module) {
    if (module == null) return;
    // Visits the module's children through the symbol hierarchy; the anonymous processor has no
    // name filter or invocation point, so no child is excluded up front.
    SymbolHierarchy.processSymbolChildren(module, new SymbolProcessor() {
      @Override
      @Nullable
      public String getName() {
        return null;
      }

      @Nullable
      public PsiElement getInvocationPoint() {
        return null;
      }

      // The callback's return value is not consulted here; returning true always continues over
      // the remaining children.
      public boolean process(final Symbol symbol) {
        // only named method-like children are passed on
        if (Types.METHODS_LIKE.contains(symbol.getType())) {
          final String name = symbol.getName();
          if (name != null) {
            processor.process(symbol);
          }
        }
        return true;
      }
    });
  }

  /**
   * Pairs a Ruby declaration with Sass function info so that documentation can be requested later.
   */
  private static class MySassExtensionFunctionInfo extends SassExtensionFunctionInfo {
    MySassExtensionFunctionInfo(@NotNull String name,
                                @NotNull String argumentsString,
                                @NotNull String filePath,
                                @Nullable PsiElement functionDeclaration) {
      super(name, argumentsString, filePath, functionDeclaration);
    }

    @NotNull
    @Override
    public String getDocumentation() {
      // Regenerated from the stored declaration on each call; a null result from the Ruby
      // documentation provider becomes an empty string.
      return StringUtil.notNullize(new RubyDocumentationProvider().generateDoc(getFunctionDeclaration(), getFunctionDeclaration()));
    }
  }

  /**
   * Supplies the insert handler used for completed Ruby methods and, as a parentheses handler
   * itself, always places the caret inside the parentheses.
   */
  private static class MyMethodInsertHandlerCreator extends ParenthesesInsertHandler<LookupElement> implements MethodInsertHandlerCreator {
    @Override
    @Nullable
    public RubyMethodInsertHandler createInsertHandler(@Nullable final RPsiElement methodDeclaration) {
      return new RubyAbstractMethodInsertHandler(methodDeclaration) {
        @Override
        public void handleInsert(@NotNull InsertionContext context, @NotNull RubyLookupElement item) {
          // Ignores the Ruby method's own insertion logic and delegates to
          // ParenthesesInsertHandler.WITH_PARAMETERS, so the method is completed with parentheses
          // for arguments.
          WITH_PARAMETERS.handleInsert(context, item);
        }
      };
    }

    @Override
    protected boolean placeCaretInsideParentheses(InsertionContext context, LookupElement item) {
      return true;
    }
  }
}
