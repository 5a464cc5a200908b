/*
 * Finds the Ruby class whose methods a symbol argument should refer to. It tries the controller
 * that owns the current view file, then the controller that owns the current layout file, and then
 * the controller named by a call that RailsActionsUtil treats as form-for. The first class found
 * wins, and the superclass lookup is used only when none is found or no module is known. A
 * constructor flag chooses between a controller-action warning text and the superclass's
 * inspection message.
 */
package org.jetbrains.plugins.ruby.rails.codeInsight.paramDefs;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiNamedElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.rails.RailsUtil;
import org.jetbrains.plugins.ruby.rails.actions.RailsActionsUtil;
import org.jetbrains.plugins.ruby.rails.model.RailsController;
import org.jetbrains.plugins.ruby.rails.model.RailsLayout;
import org.jetbrains.plugins.ruby.rails.model.RailsLayoutOrView;
import org.jetbrains.plugins.ruby.rails.model.RailsView;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.LookupItemType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.ParamDef;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.RubyCallArgumentContext;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.Visibility;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.holders.utils.RContainerUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;

public class ControllerMethodRefParam extends MethodRefParam {
  /**
   * When true, inspection messages use the controller_action warning key in place of the
   * superclass's text.
   */
  private final boolean myWarning;

  public ControllerMethodRefParam(Visibility minAccess, boolean showRailsActionsWarning) {
    super("ActionController::Base", minAccess, LookupItemType.Symbol);
    myWarning = showRailsActionsWarning;
  }

  @Nullable
  @Override
  protected PsiNamedElement findTargetClass(RubyCallArgumentContext context) {
    // Without a module none of the Rails lookups run, and the result comes straight from the
    // superclass.
    Module module = context.getModule();
    if (module != null) {
      RCall contextElement = context.getCall();
      PsiFile file = contextElement.getContainingFile();

      // The view check runs before the layout check, so a file recognised as a view with a
      // resolvable controller never reaches the layout or form-for steps.
      RailsView view = RailsView.fromFile(file);
      RClass clazz = getClass(view);
      if (clazz != null) return clazz;

      RailsLayout layout = RailsLayout.fromFile(file);
      clazz = getClass(layout);
      if (clazz != null) return clazz;

      clazz = getControllerClassFromFormForCall(module, contextElement);
      if (clazz != null) {
        return clazz;
      }
    }
    // Reached when there is no module or when all three Rails lookups return null.
    return super.findTargetClass(context);
  }

  @Nullable
  protected static RClass getClass(@Nullable RailsLayoutOrView view) {
    if (view == null) return null;

    RailsController controller = view.getController();
    if (controller == null) return null;

    PsiFile file = controller.getPsiFile();
    return RContainerUtil.getFirstClassInFile(file);
  }

  @Override
  protected String warningInspectionMessage(final RPsiElement argumentElement) {
    return myWarning
                ? RBundle.message("inspection.paramdef.controller_action.warning", ParamDef.getTextPresentationForPsiElement(argumentElement))
                : super.warningInspectionMessage(argumentElement);
  }

  @Nullable
  private static RClass getControllerClassFromFormForCall(@NotNull final Module module, @NotNull final RCall contextElement) {
    if (RailsActionsUtil.isFormForCall(contextElement)) {
      final VirtualFile controllersRoot = RailsUtil.getControllersRoot(module);
      if (controllersRoot != null) {
        final String controllerClassName = RailsActionsUtil.getControllerFromFormForCall(contextElement);
        if (controllerClassName != null) {
          final RailsController railsController = RailsController.fromName(module, controllerClassName, controllersRoot);
          if (railsController != null) {
            return railsController.getRClass();
          }
        }
      }
    }
    return null;
  }
}
