/*
 * Extends renaming of a Rails view file to the things tied to it by Rails naming. It queues a
 * rename of the controller action method to the new view name and renames the action's other
 * views. It also renames the RSpec view specs of those views, skipping any target whose new file
 * name already exists in its directory. addElementsToRenameByView is public and static, so it can
 * be called without this processor.
 */
package org.jetbrains.plugins.ruby.rails.refactoring.rename;

import com.intellij.openapi.util.io.FileUtilRt;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.model.RailsAction;
import org.jetbrains.plugins.ruby.rails.model.RailsView;
import org.jetbrains.plugins.ruby.rails.nameConventions.ViewsConventions;
import org.jetbrains.plugins.ruby.rails.rspec.model.RailsRSpecViewTest;
import org.jetbrains.plugins.ruby.ruby.lang.rename.RenameProcessor;

public class RenameByRailsViewFileProcessor extends RenameProcessor {

  @Override
  public boolean canProcessElement(final PsiElement element) {
    return (element instanceof PsiFile) && RailsView.fromFile((PsiFile) element) != null;
  }

  @Override
  public void prepareRenaming(final PsiElement element, final String newFileName, final Map<PsiElement, String> allRenames) {
    // Base renames are queued first; the entries added here go into the same map.
    super.prepareRenaming(element, newFileName, allRenames);

    final RailsView railsView = RailsView.fromFile((PsiFile) element);
    // canProcessElement only accepts files with a RailsView, so this holds.
    assert railsView != null;
    addElementsToRenameByView(railsView, newFileName, allRenames);
  }

  public static void addElementsToRenameByView(@NotNull final RailsView railsView,
                                               @NotNull final String newViewFileName,
                                               @NotNull final Map<PsiElement, String> allRenames) {
    final PsiFile givenViewFile = railsView.getPsiFile();

    // Renaming a full view to a partial name adds nothing, not even the action method rename.
    if (!railsView.isPartial() && ViewsConventions.isPartialViewName(newViewFileName)){
      //we have renamed a full view to a partial view
      //do nothing
      return;
    }

    final RailsAction railsAction = railsView.getAction();
    if (railsAction == null) {
      return;
    }

    // The action name is derived from the new file name with its extension stripped.
    final String newViewName = ViewsConventions.getViewOrLayoutNameByFileName(FileUtilRt.getNameWithoutExtension(newViewFileName));
    if (!StringUtil.isEmpty(newViewName)) {
      //if we have method with the same rename we should not rename method
      if (railsAction.getController().getRClass().findMethodByName(newViewName) == null) {
        //this is the first call of this method: it would add method to rename
        //so we can change anything
        allRenames.put(railsAction.getMethod(), newViewName);
      }
    }

    final List<RailsView> views = railsAction.getViews();
    for (RailsView view : views) {
      //we are renaming view itself, but to rename indirectly affected skip currentViewFile
      final PsiFile currentViewFile = view.getPsiFile();
      if (currentViewFile == null) {
        continue;
      }
      final VirtualFile viewFileParanetDir = view.getFile().getParent();
      final String newCurrViewFileName =
        RenameByRailsActionProcessor.getNewViewNameBy(newViewName, railsAction.getName(), currentViewFile);

      // The given view file is renamed by the refactoring itself, so only the action's other views
      // are added here.
      if (!currentViewFile.equals(givenViewFile)) {
        //rename only if some other view is rendered other than the current one
        addIfFileDoesntExist(viewFileParanetDir, newCurrViewFileName, currentViewFile, allRenames);
      }

      final RailsRSpecViewTest specTest = view.getSpecTest();
      if (specTest != null) {
        // The given view's spec is named after newViewFileName and the others after their computed
        // names. The existence check is made in the app's spec views root.
        addIfFileDoesntExist(railsAction.getApp().getSpecTestsViewsRoot(),
                             RailsRSpecViewTest.getFileNameBy(
                               currentViewFile.equals(givenViewFile) ? newViewFileName : newCurrViewFileName),
                             specTest.getPsiFile(), allRenames);
      }
    }
  }

  private static void addIfFileDoesntExist(@NotNull final VirtualFile parentDir,
                                           @NotNull final String newFileName,
                                           @Nullable final PsiFile psiFile,
                                           final Map<PsiElement, String> allRenames) {
    // A null file is ignored, and an existing child with the target name blocks the rename, so
    // nothing is overwritten.
    if (psiFile != null && parentDir.findChild(newFileName) == null) {
      allRenames.put(psiFile, newFileName);
    }
  }
}
