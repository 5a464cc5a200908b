/*
 * Handles renaming a Rails controller class other than the application controller. It turns the
 * new class name into a controller name and passes it to RailsRenameUtil.renameControllerStuff,
 * which queues the controller's related files, helper, tests and views.
 */
package org.jetbrains.plugins.ruby.rails.refactoring.rename;

import com.intellij.psi.PsiElement;

import java.util.Map;

import org.jetbrains.plugins.ruby.rails.model.RailsController;
import org.jetbrains.plugins.ruby.rails.nameConventions.ControllersConventions;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.rename.RenameProcessor;

public class RenameByRailsControllerClassProcessor extends RenameProcessor {
  @Override
  public boolean canProcessElement(PsiElement element) {
    if (element instanceof RClass) {
      RailsController controller = RailsController.fromClass((RClass) element);
      if (controller != null) {
        // The application controller is excluded, so renaming it does not trigger the related
        // controller renames.
        final boolean result = !controller.isApplicationController();
        //noinspection SimplifiableIfStatement
        if (result) {
          return true;
        }
      }
    }

    return false;
  }

  @Override
  public void prepareRenaming(PsiElement element, final String newControllerClassName, Map<PsiElement, String> allRenames) {
    final RClass controllerClass = (RClass) element;
    final RailsController controller = RailsController.fromClass(controllerClass);
    // These asserts restate what canProcessElement checked, so prepareRenaming expects only
    // elements that method accepted.
    assert controller != null: "Controller cannot be null here";
    assert !controller.isApplicationController(): "Controller cannot be application controller here";

    // When no controller name can be derived from the new class name, this processor adds nothing
    // to the map.
    final String name = ControllersConventions.getControllerNameByClassName(newControllerClassName);
    if (name != null) {
      RailsRenameUtil.renameControllerStuff(controller, name, allRenames);
    }

  }
}
