/*
 * Handles "controller#action" strings used as Rails call arguments. Static helpers split such text
 * on "#", resolve the controller part to its class via route data or controller naming rules, and
 * rebuild the text after a rename. Completion walks controller files directly under the controller
 * root and offers "controller#action" for each view that has an action. Resolution returns the
 * controller class, or the action when one is named. The two expression-convertible refs given to
 * the constructor are used only to build the child expressions.
 */
package org.jetbrains.plugins.ruby.rails.codeInsight.paramDefs;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.util.Consumer;
import com.intellij.util.ObjectUtils;
import com.intellij.util.SmartList;

import icons.RubyIcons;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.model.RailsAction;
import org.jetbrains.plugins.ruby.rails.model.RailsController;
import org.jetbrains.plugins.ruby.rails.model.RailsView;
import org.jetbrains.plugins.ruby.rails.nameConventions.ControllersConventions;
import org.jetbrains.plugins.ruby.rails.routes.RouteParser;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.LookupItemType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.ParamDefBase;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.ParamDefExpressionConvertable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.RubyCallArgumentContext;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.matcher.ParamDefExpression;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.FQN;
import org.jetbrains.plugins.ruby.ruby.lang.TextUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.assoc.RAssoc;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.RStringLiteral;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.utils.NamingConventions;

/*
 * Parameter definition for controller#action references.
 */
public class ControllerActionRefParam extends ParamDefBase {
  /**
   * Also passed to String.split as a regular expression, where "#" matches itself.
   */
  final static String SPLIT_CHAR = "#";

  /**
   * The hash key that lets getActionName accept a value without "#".
   */
  public static final String ACTION = "action";
  private final ParamDefExpressionConvertable myControllerRef;

  private final ParamDefExpressionConvertable myActionRef;

  public ControllerActionRefParam(final ParamDefExpressionConvertable controllerRef,
                                  final ParamDefExpressionConvertable actionRef) {
    myControllerRef = controllerRef;
    myActionRef = actionRef;
  }

  /**
   * Resolves controller stored in controller-action reference
   */
  public static @Nullable RClass resolveControllerFromActionRef(@NotNull Module module, @NotNull PsiElement element){
    String controllerName;

    // Route data is tried first; a valid FQN has its full path converted to underscore case.
    FQN controllerFQN = RouteParser.getInstance(module).getFQNForControllerRef(element);
    if (controllerFQN != FQN.INVALID) {
      controllerName = NamingConventions.toUnderscoreCase(controllerFQN.getFullPath());
    } else {
      // Otherwise the text before "#" in a string literal is used, or the whole element text when
      // there is no "#" or the element is not a string literal.
      controllerName = ObjectUtils.chooseNotNull(getControllerName(element), RubyPsiUtil.getElementText(element));
    }

    if (controllerName == null) return null;

    RailsController controller = RailsController.fromQualifiedName(module, controllerName);
    // When no controller matches the qualified name, the lookup falls back to a short-name search
    // relative to the element.
    return controller == null ? ControllersConventions.getControllerClassByShortName(module, element, controllerName) : controller.getRClass();
  }

  /**
   * Extract controller name from controller-action ref.
   * Returns null if split char is absent
   */
  public static @Nullable String getControllerName(@NotNull PsiElement element){
    String argText = null;
    // Only string literals are split; any other element yields null.
    if ( element instanceof RStringLiteral ){
      argText = ((RStringLiteral) element).getContent();
      if (!argText.contains(SPLIT_CHAR)) return null;

      // For example, "users#index" gives "users"; only the first "#" counts.
      argText = argText.substring(0, argText.indexOf(SPLIT_CHAR));
    }
    return argText;
  }

  /**
   * Extract action from controller-action ref.
   * @param element contains entire url string
   * @return null if splitChar is absent
   */
  public static @Nullable String getActionName(@NotNull PsiElement element) {
    boolean splitCharRequired = true;
    PsiElement parent = element.getParent();
    // A value under an "action" key is taken as an action name even without "#".
    if (parent instanceof RAssoc) {
      RAssoc rAssoc = (RAssoc)parent;
      if (rAssoc.getKeyText().equals(ACTION)) splitCharRequired = false;
    }

    String elementText = RubyPsiUtil.getElementText(element);
    if (elementText != null && elementText.contains(SPLIT_CHAR)) {
      // For example, "users#show" gives "show", even under an "action" key.
      elementText = elementText.substring(elementText.indexOf(SPLIT_CHAR) + 1);
    } else if (splitCharRequired){
      return null;
    }
    return elementText;
  }


  /**
   * Make text with split char
   */
  public static @NotNull String createControllerSplitNameText(@NotNull String controllerName, @NotNull String newActionName) {
    // For example, "users" and "index" give "users#index".
    return controllerName + SPLIT_CHAR + newActionName;
  }


  @Override
  public @NotNull ParamDefExpression[] getChildrenParamDefExpressions() {
    // Always two child expressions, the controller ref first and the action ref second.
    List<ParamDefExpression> expressionList = new SmartList<>(myControllerRef.toExpr(), myActionRef.toExpr());
    return expressionList.toArray(new ParamDefExpression[0]);
  }

  @Override
  public void processAllVariants(@NotNull RubyCallArgumentContext context, @NotNull Consumer<LookupElement> elementsConsumer) {
    processFiles(context.getProject(), controllerRoot(context), virtualFile -> {
      VirtualFile controllersFolder = virtualFile.getParent();
      Module module = context.getModule();
      String controllerFolderPath = module != null ?
                                    ControllersConventions.getRelativePathOfControllerFolder(controllersFolder.getUrl(), module) :
                                    null;
      String controllerName = ControllersConventions.getControllerName(virtualFile);
      // A non-empty relative folder path means the controller sits in a subfolder, so only
      // controllers directly in the controller folder are offered; a missing module also skips the
      // file.
      if (controllerFolderPath == null || controllerName == null || controllerFolderPath.length() != 0) return;

      RailsController controller = RailsController.fromFile(context.getModule(), virtualFile);
      if (controller == null) return;
      for (RailsView view : controller.getAllViews()) {
        RailsAction action = view.getAction();
        if (action == null) continue;
        // For example, controller "users" with an action "index" yields the item "users#index".
        String full = controllerName + SPLIT_CHAR + action.getName();
        elementsConsumer.consume(createLookupItem(context, full, LookupItemType.String, RubyIcons.Rails.ProjectView.Action_method));
      }
    });
  }

  @Override
  public @Nullable PsiElement resolveReference(@NotNull RubyCallArgumentContext context) {
    Module module = context.getModule();
    if ( module == null ) return null;

    String argText = elementText(context);
    // Quotes are stripped before splitting, e.g. "'users#show'" gives "users" and "show".
    String[] spl = TextUtil.removeQuoting(argText).split(SPLIT_CHAR);
    String controllerName = spl.length > 0 ? spl[0] : null;
    String actionName = spl.length > 1 ? spl[1] : null;

    if ( controllerName == null ) return null;

    // The class is resolved from the argument element itself, not from the split controller name.
    RClass clazz = resolveControllerFromActionRef(module, context.getArgumentElement());

    // Text without "#" targets the controller class itself.
    if (actionName == null) return clazz;

    RailsController controller = RailsController.fromClass(clazz);
    // If the class is not known as a Rails controller, the class itself is returned.
    if (controller == null) return clazz;

    // The action is looked up on the controller by name; the result is null if there is no such
    // action.
    return controller.getAction(actionName);
  }
}
