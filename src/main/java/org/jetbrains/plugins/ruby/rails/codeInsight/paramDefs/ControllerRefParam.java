/*
 * Handles call arguments that name a Rails controller, either alone or as a string with a '#'
 * followed by an action. Completion walks the files under the controller root and offers each
 * controller's name prefixed with its folder path relative to the controllers folder. Resolution
 * and action parsing are delegated to ControllerActionRefParam. Rename swaps only the controller's
 * short name, keeping any folder prefix and reattaching the action. The text range stops before
 * the '#'.
 */
package org.jetbrains.plugins.ruby.rails.codeInsight.paramDefs;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.util.Consumer;

import icons.RubyIcons;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.rails.inspections.paramdefs.InspectionResult;
import org.jetbrains.plugins.ruby.rails.model.RailsApp;
import org.jetbrains.plugins.ruby.rails.model.RailsController;
import org.jetbrains.plugins.ruby.rails.nameConventions.ControllersConventions;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.LookupItemType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.ParamDef;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.ParamDefBase;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.RubyCallArgumentContext;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.RStringLiteral;

public class ControllerRefParam extends ParamDefBase {
  /**
   * Lookup type given to every completion item this class creates.
   */
  private final LookupItemType lookupItemType;

  public ControllerRefParam(final LookupItemType lookupItemType) {
    this.lookupItemType = lookupItemType;
  }

  @Override
  public void processAllVariants(@NotNull RubyCallArgumentContext context, @NotNull Consumer<LookupElement> elementsConsumer) {
    // The callback runs once for each file that processFiles visits under the controller root.
    processFiles(context.getProject(), controllerRoot(context), given -> {
      final VirtualFile file = given;
      final VirtualFile dir = file.getParent();
      final Module module = context.getModule();
      // Without a module the folder path is null, so no file produces a completion item.
      final String folderPath = module != null ? ControllersConventions.getRelativePathOfControllerFolder(dir.getUrl(), module) : null;
      final String name = ControllersConventions.getControllerName(file);

      if (folderPath != null && name != null){
        // For example, folder "admin" and name "users" give "admin/users"; an empty folder path
        // gives just "users".
        final String fullPath = folderPath.length() > 0 ? folderPath + "/" + name: name;
        elementsConsumer.consume(createLookupItem(context, fullPath, lookupItemType, RubyIcons.Ruby.Nodes.Controllernode));
      }
    });
  }

  @Override
  @Nullable
  public PsiElement resolveReference(@NotNull RubyCallArgumentContext context) {
    final Module module = context.getModule();
    if (module != null) {
        // The app is only checked for presence; the resolution itself uses only the module and the
        // argument element.
        final RailsApp railsApp = railsApp(context);
        if (railsApp != null) {

          return ControllerActionRefParam.resolveControllerFromActionRef(module, context.getArgumentElement());
        }
      }
    return null;
  }

  @Override
  @Nullable
  public String handleRename(@NotNull RubyCallArgumentContext context, @NotNull String newName) {
    final Module module = context.getModule();
    if (module == null) return null;
    // The action part is read before the text is rewritten, so it can be joined back onto the new
    // controller name.
    final String actionName = ControllerActionRefParam.getActionName(context.getArgumentElement());
    final String text = elementText(context);

    // newName is a class name and is turned into a controller short name; if that fails, null is
    // returned.
    final String newShortName = ControllersConventions.getControllerNameByClassName(newName);
    if(newShortName == null) {
      return null;
    }

    final RailsController controller = RailsController.fromQualifiedName(module, text);
    if (controller != null) {
      final String shortName = controller.getName();
      final int shortNameLength = shortName.length();
      final int textLength = text.length();
      // Keeps the prefix in front of the short name. For example, text "admin/users" with short
      // name "users" and new short name "people" becomes "admin/people".
      if (textLength >= shortNameLength && text.substring(textLength - shortNameLength).equals(shortName)) {
        // Rename full name of controller
        final String controllerName = text.substring(0, text.length() - shortNameLength) + newShortName;
        return actionName != null ?
               ControllerActionRefParam.createControllerSplitNameText(controllerName, actionName) :
               controllerName;
      }
    }

    // Used when the text does not resolve to a controller or does not end with its short name; any
    // folder prefix is dropped.
    return actionName != null ?
           ControllerActionRefParam.createControllerSplitNameText(newShortName, actionName) :
           newShortName;
  }

  @Override
  public InspectionResult warningInspection(RubyCallArgumentContext context, RPsiElement elt) {
    // Every call yields a warning for elt; the context is not consulted.
    final String message = RBundle.message("inspection.paramdef.controller.warning", ParamDef.getTextPresentationForPsiElement(elt));
    return InspectionResult.createWarningResult(elt, message);
  }

  @Override
  @NotNull
  public TextRange getRange(@NotNull final RubyCallArgumentContext callArgumentContext) {
    // For string content "users#show", pos is 5 and the range is 1 to 6, which skips the opening
    // quote and covers "users" in the element's text. Any other argument gets its full text range.
    final RPsiElement element = callArgumentContext.getArgumentElement();
    if (element instanceof RStringLiteral) {
      final String elementText = ((RStringLiteral)element).getContent();
      final int pos = elementText.indexOf("#");
      if (pos != -1) {
        return TextRange.create(1, pos + 1);
      }
    }
    return TextRange.create(0, element.getTextLength());
  }
}
