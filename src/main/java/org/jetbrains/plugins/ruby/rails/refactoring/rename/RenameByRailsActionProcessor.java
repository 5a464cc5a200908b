/*
 * Renames the view files of a Rails action when its method is renamed. Each view file name has the
 * old action name replaced by the new one. Views that are already in the map, or whose new name is
 * already taken on disk, are skipped. The first view handled, with its new name, is then passed to
 * RenameByRailsViewFileProcessor.addElementsToRenameByView so that elements tied to views are
 * queued as well.
 */
package org.jetbrains.plugins.ruby.rails.refactoring.rename;

import com.intellij.openapi.util.io.FileUtilRt;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import java.util.List;
import java.util.Map;

import org.jetbrains.plugins.ruby.rails.model.RailsAction;
import org.jetbrains.plugins.ruby.rails.model.RailsView;
import org.jetbrains.plugins.ruby.rails.nameConventions.ViewsConventions;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.rename.RenameProcessor;

public class RenameByRailsActionProcessor extends RenameProcessor {
  @Override
  public boolean canProcessElement(PsiElement element) {
    // Only methods that resolve to a Rails action are handled.
    final boolean result = element instanceof RMethod
        && RailsAction.fromMethod((RMethod) element) != null;
    //noinspection SimplifiableIfStatement
    if (result) {
      return true;
    }
    return false;
  }

  @Override
  public void prepareRenaming(PsiElement element, String newName, Map<PsiElement, String> allRenames) {
    RailsAction railsAction = RailsAction.fromMethod((RMethod) element);
    assert railsAction != null;
    final String actionName = railsAction.getName();

    final List<RailsView> views = railsAction.getViews();
    String firstViewNewName = null;
    RailsView firstViewObject = null;
    for (final RailsView view : views) {
      final PsiFile psiFile = view.getPsiFile();
      assert psiFile != null;
      // A view already queued by another processor keeps the name it was given there.
      if (allRenames.containsKey(psiFile)) {
        continue;
      }
      // Any extension on the typed name is stripped before it is turned into an action name
      // through ViewsConventions.
      final String newActionName = ViewsConventions.getViewOrLayoutNameByFileName(
          FileUtilRt.getNameWithoutExtension(newName)
      );
      final String newViewFileName = getNewViewNameBy(newActionName, actionName, psiFile);
      // The first view is remembered even if its new file name turns out to be taken on disk
      // below.
      if (firstViewNewName == null && firstViewObject == null) {
        firstViewNewName = newViewFileName;
        firstViewObject = view;
      }
      // A view whose new name already exists in its directory is not renamed.
      if (psiFile.getVirtualFile().getParent().findChild(newViewFileName) == null) {
        allRenames.put(psiFile, newViewFileName);
      }
    }
    if (firstViewNewName != null && firstViewObject != null) {
      // also add elements related to the first view
      RenameByRailsViewFileProcessor.addElementsToRenameByView(
          firstViewObject,
          firstViewNewName,
          allRenames
      );
    }
  }

  public static String getNewViewNameBy(String newActionName, String currentActionName, PsiFile viewFile) {
    // Every occurrence of the old action name in the file name is replaced; for example, action
    // show with show.html.erb and new name display gives display.html.erb.
    return viewFile.getName().replace(currentActionName, newActionName);
  }
}
