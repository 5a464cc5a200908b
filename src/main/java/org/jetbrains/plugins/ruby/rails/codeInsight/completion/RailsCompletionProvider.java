/*
 * Builds Rails-specific completion items on top of the Ruby completion provider. Association
 * readers and database fields become PSI lookup items in the database field or association
 * priority group, with their owner shown as the type text. Instance methods named like route
 * helpers (ending in "_url" or "_path") on controller classes become important-method items, but
 * only when the Rails routes declare the stem. Any symbol matching none of these cases yields null
 * from createLookupItem.
 */
package org.jetbrains.plugins.ruby.rails.codeInsight.completion;

import com.intellij.codeInsight.completion.PrioritizedLookupElement;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;

import icons.RubyIcons;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.RailsIcons;
import org.jetbrains.plugins.ruby.rails.associations.AssociationsUtil;
import org.jetbrains.plugins.ruby.rails.model.RailsApp;
import org.jetbrains.plugins.ruby.rails.model.RailsController;
import org.jetbrains.plugins.ruby.rails.routes.RouteParser;
import org.jetbrains.plugins.ruby.ruby.codeInsight.completion.MethodInsertHandlerCreator;
import org.jetbrains.plugins.ruby.ruby.codeInsight.completion.RubyCompletionGrouping;
import org.jetbrains.plugins.ruby.ruby.codeInsight.completion.RubyCompletionProvider;
import org.jetbrains.plugins.ruby.ruby.codeInsight.completion.RubyPsiLookupElement;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.FQN;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.ArgumentFakePsiElement;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.presentation.SymbolLookupUtil;

public class RailsCompletionProvider extends RubyCompletionProvider {

  // creates lookup items for association fields, DB fields and named route methods
  @Override
  public LookupElement createLookupItem(@NotNull final Symbol symbol,
                                        String name,
                                        final boolean bold,
                                        @Nullable final Symbol typeSourceSymbol,
                                        final RType originalType,
                                        final boolean isInsertHandlerCanBeApplied,
                                        MethodInsertHandlerCreator insertHandler, 
                                        FQN symbolFQN) {
    // The original element may be null; the association branch passes it through as is, and the
    // other two branches check for null before using it.
    final Type type = symbol.getType();
    final PsiElement lastDeclaration = SymbolLookupUtil.getSymbolOriginalElement(symbol);

    // A field reader counts as an association only when the call that takes its declaring argument
    // is recognised as an association call.
    if (type == Type.FIELD_READER && AssociationsUtil.isAssociationCall(ArgumentFakePsiElement.getCallByArgument(lastDeclaration))) {
      final Symbol parent = symbol.getParentSymbol();
      // A missing parent or a file-level parent gives empty type text, so top-level symbols show
      // no owner.
      final String typeText = parent != null && parent.getType() != Type.FILE ? parent.getFQNWithNesting().toString() : "";

      // The fixed priority groups association items with database fields, whatever icon each of
      // them uses.
      return PrioritizedLookupElement.withPriority(
        new RubyPsiLookupElement(symbol.getName(), null, typeText, lastDeclaration, true, RubyIcons.Rails.ProjectView.AssocColumn),
        RubyCompletionGrouping.RAILS_DB_FIELD_OR_ASSOCIATION.getValue()
      );
    }


    // TODO: check for module name as well as parent
    if (symbol.getExplicitIcon() == RailsIcons.EXPLICIT_ICON_DB_FIELD && lastDeclaration != null) {
      // The owning class comes from the container around the declaration, and its symbol is
      // preferred over the field symbol's own parent.
      final RContainer clazz = RubyPsiUtil.getParentContainer(lastDeclaration);
      final Symbol clazzSymbol = SymbolUtil.getSymbolByContainer(clazz);
      final Symbol parent = clazzSymbol != null ? clazzSymbol : symbol.getParentSymbol();

      // With no container the fallback name is empty. Otherwise a file-level or missing parent
      // shows the bare class name instead of a nested FQN.
      final String clazzName = clazz != null ? clazz.getName() : "";
      final String typeText = parent != null && parent.getType() != Type.FILE ? parent.getFQNWithNesting().toString() : clazzName;
      return PrioritizedLookupElement.withPriority(
        new RubyPsiLookupElement(symbol.getName(), null, typeText, lastDeclaration, true, RailsIcons.EXPLICIT_ICON_DB_FIELD),
        RubyCompletionGrouping.RAILS_DB_FIELD_OR_ASSOCIATION.getValue()
      );
    }

    // Only instance methods can be route helpers. Every other symbol type falls through to null.
    if (type == Type.INSTANCE_METHOD) {
      return processAsNamedRouteMethod(name, symbol, typeSourceSymbol, isInsertHandlerCanBeApplied, insertHandler);
    }

    return null;
  }

  /**
   * Strips a "_url" or "_path" suffix to get the route name, then requires a Rails app that has
   * routes files, an original declaration, a route declared under that name and a controller as
   * the type source. Any missing piece returns null.
   */
  @Nullable
  private static LookupElement processAsNamedRouteMethod(final String name,
                                                         @NotNull final Symbol sourceSymbol,
                                                         @Nullable final Symbol typeSourceSymbol,
                                                         final boolean isInsertHandlerCanBeApplied,
                                                         MethodInsertHandlerCreator insertHandler) {
    // Completion must be happening on a class type, such as a controller class, and not on an
    // instance or module.
    if (typeSourceSymbol == null || typeSourceSymbol.getType() != Type.CLASS) return null;

    final String rootName;
    // Only one suffix is removed, so "users_path" gives "users" and "users_url" gives "users".
    if (name.endsWith("_url")) {
      rootName = name.substring(0, name.length() - "_url".length());
    }
    else if (name.endsWith("_path")) {
      rootName = name.substring(0, name.length() - "_path".length());
    }
    else {
      rootName = null;
    }
    // Covers both the no-suffix case (null) and a name that is only the suffix, such as "_path",
    // which leaves an empty stem.
    if (StringUtil.isEmpty(rootName)) return null;

    final Module module = sourceSymbol.getModule();

    final RailsApp app = RailsApp.fromModule(module);
    // Without routes files no route can match, so the parser lookup is skipped entirely.
    if (app == null || app.getRoutesFiles().isEmpty()) return null;

    final PsiElement lastDeclaration = SymbolLookupUtil.getSymbolOriginalElement(sourceSymbol);
    if (lastDeclaration == null) return null;

    final RouteParser parser = RouteParser.getInstance(module);
    // The route check runs before the controller check. A declared route on a non-controller class
    // still gives null.
    if (parser.getDeclaration(rootName) != null && RailsController.fromSymbol(typeSourceSymbol) != null) {
      // The type text is the controller's nested FQN, and the item sits in the important-methods
      // group with the action icon.
      return SymbolLookupUtil.createLookupItemForMethod(
        name, 
        lastDeclaration,
        true, 
        typeSourceSymbol.getFQNWithNesting().toString(),
        RubyCompletionGrouping.RAILS_IMPORTANT_METHOD, 
        RubyIcons.Rails.ProjectView.Action_method, 
        sourceSymbol, 
        isInsertHandlerCanBeApplied, 
        insertHandler
      );
    }

    return null;
  }
}
