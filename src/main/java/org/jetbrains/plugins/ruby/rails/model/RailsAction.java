/*
 * Models a controller action: a public, parameterless, non-singleton method of a class that
 * RailsController recognizes. Both factories validate the method and return null when it does not
 * qualify. An instance pairs the method with its controller, and views are found by the method's
 * name. isHiddenAction walks the controller's superclass symbols looking for HIDE_ACTION_CALL
 * calls that name the method.
 */
package org.jetbrains.plugins.ruby.rails.model;

import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElement;
import com.intellij.util.Processor;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.codeInsight.RailsCallTypeProvider;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.FQN;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.v2.ClassModuleSymbol;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiStructureElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RSingletonMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.Visibility;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallType;

public class RailsAction extends RailsItem {

  private final RMethod myMethod;
  private final RailsController myController;

  /**
   * Package-private; the module is taken from the controller, so the two always agree.
   */
  RailsAction(@NotNull RailsController controller, @NotNull RMethod method) {
    super(controller.getModule());
    myMethod = method;
    myController = controller;
  }

  @NotNull
  public RMethod getMethod() {
    return myMethod;
  }

  @Nullable
  public static RailsAction fromMethod(@NotNull RMethod method) {
    // Validating first means the controller is never resolved for methods that cannot be actions.
    if (!validateMethod(method)) {
      return null;
    }

    RContainer container = method.getParentContainer();
    if (!(container instanceof RClass)) {
      return null;
    }
    // Gives null when the enclosing class is not recognized as a controller.
    final RailsController controller = RailsController.fromClass((RClass)container);
    return controller != null ? new RailsAction(controller, method) : null;
  }

  @Nullable
  public static RailsAction fromControllerMethod(@NotNull RailsController controller, @NotNull RMethod method) {
    // Trusts the caller's controller; it does not check that the method belongs to it.
    return !validateMethod(method) ? null : new RailsAction(controller, method);
  }

  private static boolean validateMethod(RMethod method) {
    // A null argument list counts as invalid, and any declared parameter disqualifies the method.
    return method.getArgumentInfos() != null
           && method.getArgumentInfos().isEmpty()
           && !(method instanceof RSingletonMethod)
           && method.getVisibility() == Visibility.PUBLIC;
  }

  @NotNull
  public RailsController getController() {
    return myController;
  }

  @NotNull
  public List<RailsView> getViews() {
    return myController.getViews(getName());
  }

  public String getName() {
    return myMethod.getName();
  }

  public boolean isHiddenAction() {
    RClass rClass = myController.getRClass();
    Symbol classSymbol = SymbolUtil.getSymbolByContainer(rClass);

    // A Ref holds the result because the lambda cannot assign a local variable; it stays false
    // unless a match is found.
    final Ref<Boolean> ref = Ref.create(false);
    if (classSymbol instanceof ClassModuleSymbol) {
      Processor<Symbol> processor = symbol -> {
        // Returning false stops the traversal, so the walk never goes past ActionController::Base.
        if (symbol.getFQNWithNesting().equals(FQN.Builder.fromString("ActionController::Base"))) {
          return false;
        }
        PsiElement element = symbol.getPsiElement();
        // Symbols without an RClass PSI element are skipped, but the walk goes on to the next one.
        if (element instanceof RClass) {
          RClass classPsi = (RClass)element;
          List<RPsiStructureElement> elements = classPsi.getStructureElements();
          for (RPsiStructureElement psiElement : elements) {
            if (isHiddenAction(myMethod, psiElement)) {
              // The first match is recorded, and returning false ends the traversal at once.
              ref.set(true);
              return false;
            }
          }
        }
        return true;
      };

      ((ClassModuleSymbol) classSymbol).processSuperClassSymbols(processor, rClass, false);
    }
    return ref.get();
  }

  /**
   * Matches only an RCall of HIDE_ACTION_CALL type whose data lists the method's name; strEqual
   * also copes with a null method name.
   */
  private static boolean isHiddenAction(RMethod method, RPsiStructureElement element) {
    if (!(element instanceof RCall)) {
      return false;
    }
    RCall call = (RCall)element;
    RubyCallType<?> callType = call.getCallType();
    if (callType == RailsCallTypeProvider.HIDE_ACTION_CALL) {
      List<String> params = call.getData(RailsCallTypeProvider.HIDE_ACTION_CALL);
      for (String param : params) {
        if (Comparing.strEqual(method.getName(), param)) {
          return true;
        }
      }
    }
    return false;
  }
}
