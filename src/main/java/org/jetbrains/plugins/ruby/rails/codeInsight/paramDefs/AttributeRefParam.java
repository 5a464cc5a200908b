/*
 * Resolves and completes arguments that name attribute methods visible in the argument's scope.
 * Both methods start from the cached scope symbol of the argument element and return nothing when
 * there is no scope. Resolution looks for a symbol whose name equals the argument text and whose
 * type is an attribute method. Completion lists every attribute-method symbol.
 */
package org.jetbrains.plugins.ruby.rails.codeInsight.paramDefs;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.psi.PsiElement;
import com.intellij.util.Consumer;

import icons.RubyIcons;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.associations.AssociationsUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.LookupItemType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.ParamDefBase;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.RubyCallArgumentContext;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Types;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.ArgumentFakePsiElement;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;

public class AttributeRefParam extends ParamDefBase {
  @Override
  public @Nullable PsiElement resolveReference(@NotNull RubyCallArgumentContext context) {
    RPsiElement element = context.getArgumentElement();
    Symbol scope = SymbolUtil.getScopeContextWithCaching(element);

    if (scope == null) return null;

    String argText = RubyPsiUtil.getElementText(element);
    if (argText == null) return null;

    // The name filter and the ATTR_METHODS type filter must both match, so a method of another
    // type with the same name is not a target.
    Symbol resolvedScope = Symbol.getSymbolByFilter(scope,
                                                    Symbol.Filter.byName(argText).and(Symbol.Filter.byTypes(Types.ATTR_METHODS)),
                                                    element);

    return resolvedScope != null ? resolvedScope.getPsiElement() : null;
  }

  @Override
  public void processAllVariants(@NotNull RubyCallArgumentContext context, @NotNull Consumer<LookupElement> elementsConsumer) {
    RPsiElement valueElement = context.getArgumentElement();
    Symbol scope = SymbolUtil.getScopeContextWithCaching(valueElement);

    if (scope == null) return;

    Symbol.processSymbolsByFilter(scope, Symbol.Filter.byTypes(Types.ATTR_METHODS), valueElement, symbol -> {
      String name = symbol.getName();
      Icon icon = symbol.getExplicitIcon();
      // A name containing "=" loses its final character, so a writer such as "title=" is offered
      // as "title".
      if (name != null && name.contains("=")) {
        name = name.substring(0, name.length() - 1);
      }

      PsiElement element = symbol.getPsiElement();
      // Symbols declared as arguments of an association call get the association column icon
      // instead of their own explicit icon.
      if (AssociationsUtil.isAssociationCall(ArgumentFakePsiElement.getCallByArgument(element))) {
        icon = RubyIcons.Rails.ProjectView.AssocColumn;
      }

      elementsConsumer.consume(createLookupItem(context, name, LookupItemType.Symbol, icon));
    });
  }
}
