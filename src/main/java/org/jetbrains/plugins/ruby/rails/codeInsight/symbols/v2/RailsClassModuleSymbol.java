/*
 * Base for Rails class and module symbols that add named-route helper methods to their normal
 * children. processChildren first walks the inherited children, then, unless the processor
 * stopped, emits two instance methods per named route. The static processNamedRoutes lets other
 * symbols emit the same helpers under their own class symbol.
 */
package org.jetbrains.plugins.ruby.rails.codeInsight.symbols.v2;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.util.Processor;

import java.util.Collection;

import org.jetbrains.plugins.ruby.rails.model.RailsApp;
import org.jetbrains.plugins.ruby.rails.routes.RouteParser;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.PsiElementSymbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.v2.ClassModuleSymbolWithMixins;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.v2.SymbolPsiProcessor;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;

public abstract class RailsClassModuleSymbol extends ClassModuleSymbolWithMixins {
  /**
   * Rails application whose route files supply the named routes.
   */
  protected final RailsApp myApp;

  public RailsClassModuleSymbol(RailsApp app, RContainer container) {
    super(container, null);
    myApp = app;
  }

  @Override
  public boolean processChildren(SymbolPsiProcessor processor, PsiElement invocationPoint) {
    // When the processor stops during the inherited children, the routes are never visited.
    if (!super.processChildren(processor, invocationPoint)) return false;
    return processNamedRoutes(processor);
  }

  protected boolean processNamedRoutes(Processor<org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol> processor) {
    return processNamedRoutes(processor, this, myApp);
  }

  public static boolean processNamedRoutes(Processor<? super Symbol> processor,
                                           Symbol classSymbol,
                                           RailsApp app) {
    // With no route files there is nothing to add; returning true tells the caller to continue.
    if (app != null && app.getRoutesFiles().isEmpty()) return true;
    assert app != null;
    RouteParser parser = RouteParser.getInstance(app.getModule());
    // For a named route "users" this emits "users_url" and then "users_path", both pointing at the
    // same declaration; routes without a declaration produce nothing.
    for (String namedRoute : parser.getNamedRoutes()) {
      PsiElement declaration = parser.getDeclaration(namedRoute);
      if (declaration != null) {
        final Symbol symbol1 = new PsiElementSymbol(declaration, namedRoute + "_url", Type.INSTANCE_METHOD, classSymbol);
        // A false from the processor aborts the whole walk and is passed back up to
        // processChildren.
        if (!processor.process(symbol1)) return false;
        final Symbol symbol2 = new PsiElementSymbol(declaration, namedRoute + "_path", Type.INSTANCE_METHOD, classSymbol);
        if (!processor.process(symbol2)) return false;
      }
    }
    return true;
  }

  protected static void includeRailsModule(Project project, Collection<? super Symbol> result) {
    // Adds the Rails module only when it resolves in the project; otherwise result is left
    // unchanged.
    final Symbol rails = SymbolUtil.findConstantByFQN(project, Type.MODULE, "Rails", null);
    if (rails != null) result.add(rails);
  }
}
