/*
 * Navigates from a controller action to its view, or offers to create the view in the views
 * folder. Both the views and the folder URL come from the first RailsNavigateFromProvider
 * extension that has an answer. execute and isEnabled find the location in the same way, and
 * switchOrCreateView opens an existing view before it considers creating one.
 */
package org.jetbrains.plugins.ruby.rails.actions.navigation;

import java.io.IOException;
import java.util.List;

import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.ui.awt.RelativePoint;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.actions.CreateNamedFileFix;
import org.jetbrains.plugins.ruby.rails.model.RailsBaseView;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;

/**
 * Navigation action from a controller action (or a mailer method) to its view; offers to create the view if it
 * is missing.
 */
public class SwitchToView extends RailsNavigationAction {
  private static final Logger LOG = Logger.getInstance(SwitchToView.class);
  /**
   * Key under which the view's extension is kept; it is passed to CreateNamedFileFix.createFile
   * together with the default below.
   */
  private static final String VIEW_EXTENSION_KEY = "Ruby.ViewRefParam.DefaultExtension";
  private static final String DEFAULT_VIEW_EXTENSION = "html.erb";

  @Override
  protected void execute(DataContext dataContext, boolean force) {
    PsiElement element = getLocation(dataContext);
    // No point is given here, so no popup position is supplied.
    if (element != null) switchOrCreateView(element, null);
  }

  @Override
  public boolean isEnabled(DataContext dataContext, boolean force) {
    PsiElement element = getLocation(dataContext);
    // Enabled when forced, when a view exists, or when some provider knows a folder where one
    // could be created.
    return element != null && (force || !findViews(element).isEmpty() || findViewsFolderUrl(element) != null);
  }

  @Nullable
  private static PsiElement getLocation(@NotNull DataContext dataContext) {
    // The element at the caret takes precedence; the whole file is the fallback.
    PsiElement element = CommonDataKeys.PSI_ELEMENT.getData(dataContext);
    if (element != null) return element;
    PsiFile file = CommonDataKeys.PSI_FILE.getData(dataContext);
    return file;
  }

  @NotNull
  private static List<? extends RailsBaseView> findViews(@NotNull PsiElement location) {
    // Providers are asked in extension order; the first non-empty list is used even if later
    // providers would find others.
    for (RailsNavigateFromProvider provider : RailsNavigateFromProvider.EP_NAME.getExtensionList()) {
      List<? extends RailsBaseView> views = provider.viewsBy(location, false);
      if (!views.isEmpty()) return views;
    }
    return java.util.Collections.emptyList();
  }

  @Nullable
  private static String findViewsFolderUrl(@NotNull PsiElement location) {
    // Like findViews, the first provider that returns a URL wins.
    for (RailsNavigateFromProvider provider : RailsNavigateFromProvider.EP_NAME.getExtensionList()) {
      String url = provider.viewsFolderUrlBy(location);
      if (url != null) return url;
    }
    return null;
  }

  /**
   * Opens the (first) view of the action at the location, or offers to create it.
   *
   * @param point where a choice would be shown; unused when there is at most one view
   */
  public static void switchOrCreateView(@NotNull PsiElement location, @Nullable RelativePoint point) {
    List<? extends RailsBaseView> views = findViews(location);
    if (!views.isEmpty()) {
      PsiFile file = views.get(0).getPsiFile();
      // If the first view has no PSI file, nothing opens and creating a view is not offered
      // either.
      if (file != null) file.navigate(true);
      return;
    }
    // The location is the method itself or lies inside one; at file level there is no method, so
    // nothing is created.
    RMethod method = location instanceof RMethod ? (RMethod)location : PsiTreeUtil.getParentOfType(location, RMethod.class);
    String folderUrl = findViewsFolderUrl(location);
    // Without both a method and a folder, the call returns silently.
    if (method != null && folderUrl != null) {
      promptCreateView(location.getProject(), method.getName(), folderUrl);
    }
  }

  /**
   * Asks for the name of a new view of the action (with the extension used last) and creates it in the folder.
   */
  public static void promptCreateView(@NotNull Project project, @NotNull String methodName, @NotNull String viewsFolderUrl) {
    VirtualFile folder;
    try {
      // The folder is created if it is missing; the URL is first turned into a local path.
      folder = VfsUtil.createDirectoryIfMissing(VfsUtilCore.urlToPath(viewsFolderUrl));
    }
    catch (IOException e) {
      // A failure is only logged; no dialog is shown.
      LOG.warn("Cannot create " + viewsFolderUrl, e);
      return;
    }
    if (folder == null) return;
    // The method's name and the extension settings are handed to CreateNamedFileFix.createFile,
    // which asks for the name and creates the file in the folder.
    CreateNamedFileFix.createFile(project, methodName, VIEW_EXTENSION_KEY, DEFAULT_VIEW_EXTENSION, folder, null,
                                  "Name of the new view:", "Create View", "");
  }
}
