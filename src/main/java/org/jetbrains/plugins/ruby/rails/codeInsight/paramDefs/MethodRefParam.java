/*
 * Resolves, completes and inspects a call argument that names a method of a target class or
 * module. The target container comes from the optional container dependency when its value is an
 * RContainer, otherwise from the class or module enclosing the call. Resolution looks the name up
 * through the container's symbol, while completion walks the container and its superclasses,
 * stopping before the class named by topParent. Every path filters candidates through
 * isValidMethod, so minAccess decides which methods count. A failed lookup yields a warning, with
 * a quick fix that creates the method in the container when the name is an identifier.
 */
package org.jetbrains.plugins.ruby.rails.codeInsight.paramDefs;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.icons.AllIcons;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.Consumer;

import gnu.trove.THashSet;

import icons.RubyIcons;

import java.util.Set;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.rails.inspections.paramdefs.InspectionResult;
import org.jetbrains.plugins.ruby.rails.model.RailsAction;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.LookupItemType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.ParamDef;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.ParamDefBase;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.ParamDependency;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.RubyCallArgumentContext;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Types;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.FQN;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.v2.AliasSymbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.v2.ClassModuleSymbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.Context;
import org.jetbrains.plugins.ruby.ruby.inspections.resolve.CreateRubyMethodFix;
import org.jetbrains.plugins.ruby.ruby.lang.TextUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.Visibility;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modules.RModule;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;

public class MethodRefParam extends ParamDefBase {
  /**
   * Only PUBLIC narrows the valid methods, to public ones; null is shown as PROTECTED in the
   * warning text and used as PROTECTED for a created method.
   */
  protected Visibility minAccess;
  protected LookupItemType itemType;
  /**
   * Optional; when its value is an RContainer, that container replaces the enclosing class as the
   * target.
   */
  protected ParamDependency containerDependency;
  /**
   * Name of the ancestor at which the superclass walk stops, with that ancestor's own methods
   * excluded; null walks the whole chain and leaves the "up to" part out of the warning.
   */
  protected String topParent;

  public MethodRefParam(String topParent, Visibility minAccess, LookupItemType itemType) {
    this(topParent, minAccess, itemType, null);
  }

  public MethodRefParam(String topParent, Visibility minAccess, LookupItemType itemType, @Nullable ParamDependency containerDependency) {
    this.minAccess = minAccess;
    this.itemType = itemType;
    this.containerDependency = containerDependency;
    this.topParent = topParent;
  }

  public MethodRefParam(String topParent, Visibility minAccess) {
    // Lookup items default to the String kind and there is no container dependency.
    this(topParent, minAccess, LookupItemType.String);
  }

  public InspectionResult warningInspection(RubyCallArgumentContext context, RPsiElement element) {
    final String message = warningInspectionMessage(element);
    return buildResultWithFix(context, message, element);
  }

  protected InspectionResult buildResultWithFix(RubyCallArgumentContext context, String message, RPsiElement element) {
    final RContainer container = getTargetContainer(context);
    final String methodName = elementText(context);
    LocalQuickFix fix = null;
    // The fix is offered only when a target container exists and the argument text is a valid
    // identifier; otherwise the warning carries a null fix.
    if (container != null && TextUtil.isAnyID(methodName)) {
      fix = new CreateRubyMethodFix(null, container.getCompoundStatement(), methodName, Context.INSTANCE, minAccess == null ? Visibility.PROTECTED : minAccess);
    }
    return InspectionResult.createWarningResultWithFix(element, message, fix);
  }

  protected String warningInspectionMessage(RPsiElement element) {
    // The "up to" part is inserted only when topParent is set, with its own leading space so
    // nothing extra appears when it is absent.
    String message = RBundle.message("inspection.paramdef.method.warning",
                                     topParent == null ? "" : " " + RBundle.message("inspection.paramdef.method.warning.up.to.part", topParent),
                                     ParamDef.getTextPresentationForPsiElement(element));
    // A null minAccess is reported as PROTECTED, as buildResultWithFix defaults null to
    // PROTECTED.
    if (minAccess != Visibility.PRIVATE) {
      message += " " + RBundle.message("inspection.paramdef.access.warning", (minAccess == null ? Visibility.PROTECTED : minAccess).toString());
    }
    return message;
  }


  public void processAllVariants(final @NotNull RubyCallArgumentContext context, final @NotNull Consumer<LookupElement> elementsConsumer) {
    final RContainer container = getTargetContainer(context);
    // Without a target container no variants are produced at all.
    if (container != null) {
      processVariantsFromClass(context, container, elementsConsumer);
    }
  }

  @Nullable
  public final PsiElement resolveReference(final @NotNull RubyCallArgumentContext context) {
    final Symbol symbol = resolveReferenceToSymbol(context);
    return symbol == null ? null : symbol.getPsiElement();
  }

  @Override
  protected PsiElement resolveReferenceForInspectionHook(@NotNull final RubyCallArgumentContext context) {
    Symbol methodSymbol = resolveReferenceToSymbol(context);
    return methodSymbol != null && isValidMethod(methodSymbol) ?  methodSymbol.getPsiElement() : null;
  }

  @Nullable
  protected Symbol resolveReferenceInContainer(final @NotNull String name, final @Nullable RContainer container) {
    Symbol symbol = SymbolUtil.getSymbolByContainer(container);
    if (symbol == null) return null;
    // Searches the method-like symbols of the container's symbol; a found method that fails
    // isValidMethod resolves to nothing.
    Symbol method = SymbolUtil.findMethod(symbol, name, Types.METHODS_LIKE, container);
    return isValidMethod(method)
      ? method
      : null;
  }

  protected boolean processVariantsFromClass(final RubyCallArgumentContext context, RContainer container, final @NotNull Consumer<LookupElement> elementConsumer) {
    final Symbol symbol = SymbolUtil.getSymbolByContainer(container);
    if (symbol == null) return false;
    // Elements that are not PsiNamedElement are skipped, and a null lookup item is not passed on;
    // the method returns false only when the container has no symbol.
    processMethodsWithInherited(symbol, context.getArgumentElement(), method -> {
      if (method instanceof PsiNamedElement) {
        final LookupElement item = createLookupItem(context, ((PsiNamedElement)method).getName(), itemType, getIcon(method));
        if (item != null) {
          elementConsumer.consume(item);
        }
      }
    });
    return true;
  }

  protected void processMethodsWithInherited(
    Symbol symbol,
    RPsiElement element,
    final @NotNull Consumer<PsiElement> elementConsumer
  ) {
    // Names already emitted. Subclasses are visited first, so an override hides the same-named
    // method of every ancestor, and within one class a method hides a same-named alias because
    // methods are processed before aliases.
    final Set<String> overriddenMethods = new THashSet<>();
    // The walk ends at the first symbol that is not a class or module symbol backed by an
    // RContainer, such as a null superclass at the root.
    while (symbol instanceof ClassModuleSymbol && symbol.getPsiElement() instanceof RContainer) {
      // The check runs before the class's members are processed, so the topParent class
      // contributes nothing, and if the target itself is topParent there are no variants.
      if (FQN.same(symbol.getFQNWithNesting(), topParent)) {
        return; // stop at the given top parent class or module
      }
      Symbol.processSymbolsByFilter(symbol, Symbol.Filter.byType(Type.INSTANCE_METHOD), element, (Consumer<Symbol>)method -> {
        if (isValidMethod(method) && overriddenMethods.add(method.getName())) {
          elementConsumer.consume(method.getPsiElement());
        }
      });
      Symbol.processSymbolsByFilter(symbol, Symbol.Filter.byType(Type.ALIAS), element, (Consumer<Symbol>)alias -> {
        // An alias counts only if its target method is valid, but the alias's own name and
        // declaration are what get emitted.
        Symbol aliased = SymbolUtil.getMethodSymbolByAlias(alias);
        if (isValidMethod(aliased) && overriddenMethods.add(alias.getName())) {
          elementConsumer.consume(alias.getPsiElement());
        }
      });
      // The superclass is resolved in the context of the argument element.
      symbol = ((ClassModuleSymbol)symbol).getSuperClassSymbol(element);
    }
  }

  public boolean isValidMethod(@Nullable Symbol methodOrAlias) {
    // An alias is judged by the method symbol SymbolUtil returns for it, not by itself.
    if (methodOrAlias instanceof AliasSymbol) {
      methodOrAlias = SymbolUtil.getMethodSymbolByAlias(methodOrAlias);
    }
    if (methodOrAlias == null) return false;
    PsiElement declaration = methodOrAlias.getPsiElement();
    // Symbols whose declaration is not an RMethod are rejected.
    if (!(declaration instanceof RMethod)) return false;
    Visibility visibility = ((RMethod)declaration).getVisibility();
    // With minAccess PUBLIC a private or protected method is invalid; any other minAccess,
    // including null or PRIVATE, accepts every visibility.
    return minAccess == Visibility.PUBLIC ? visibility == Visibility.PUBLIC : true;
  }

  @Nullable
  protected RContainer getTargetContainer(final RubyCallArgumentContext context) {
    if (containerDependency != null) {
      // The dependency value is used only when it is an RContainer; any other value, or null,
      // falls back to the enclosing class or module.
      final Object dependencyValue = containerDependency.getValue(context);
      if (dependencyValue instanceof RContainer) {
        return (RContainer)dependencyValue;
      }
    }
    final PsiNamedElement targetContainer = findTargetClass(context);
    return targetContainer instanceof RContainer ? (RContainer)targetContainer : null;

  }

  @Nullable
  protected PsiNamedElement findTargetClass(final RubyCallArgumentContext context) {
    final RCall contextElement = context.getCall();
    // Nearest enclosing RClass or RModule of the call; null when the call is at top level.
    return (PsiNamedElement)PsiTreeUtil.getParentOfType(contextElement, RClass.class, RModule.class);
  }

  protected static Icon getIcon(PsiElement method) {
    // Non-method elements such as alias declarations use their own icon; methods that RailsAction
    // recognizes as actions get the action icon, others the plain method icon.
    if (!(method instanceof RMethod)) return method.getIcon(0);
    RailsAction railsAction = RailsAction.fromMethod((RMethod) method);
    return railsAction != null ? RubyIcons.Rails.ProjectView.Action_method : AllIcons.Nodes.Method;
  }

  @Nullable
  protected Symbol resolveReferenceToSymbol(final @NotNull RubyCallArgumentContext context) {
    final RPsiElement element = context.getArgumentElement();
    // A name from ControllerActionRefParam.getActionName takes precedence; the raw argument text
    // is used only when that yields null.
    String name = ControllerActionRefParam.getActionName(element);
    if (name == null) name = elementText(context);
    RContainer container = getTargetContainer(context);
    return container == null ? null : resolveReferenceInContainer(name, container);
  }
}
