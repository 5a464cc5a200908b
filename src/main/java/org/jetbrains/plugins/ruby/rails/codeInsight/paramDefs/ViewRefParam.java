/*
 * Supports code completion, reference resolution, renaming and a missing-view warning for a call
 * argument that names a Rails view by a path relative to a views root directory. Every operation
 * first finds that root and does nothing useful without it. Candidate files come from the view
 * folders of the controller or mailer classes reached from the argument's file, or else from the
 * argument's own directory, and then from every file under the root. A candidate's view path is
 * its directory relative to the folder being searched, joined with its file name cut at the first
 * dot.
 */
package org.jetbrains.plugins.ruby.rails.codeInsight.paramDefs;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.openapi.fileTypes.FileTypeManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.util.Consumer;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.function.BiConsumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.rails.actions.CreateNamedFileFix;
import org.jetbrains.plugins.ruby.rails.inspections.paramdefs.InspectionResult;
import org.jetbrains.plugins.ruby.rails.model.RailsBaseView;
import org.jetbrains.plugins.ruby.rails.model.RailsClassItem;
import org.jetbrains.plugins.ruby.rails.model.RailsController;
import org.jetbrains.plugins.ruby.rails.model.RailsLayout;
import org.jetbrains.plugins.ruby.rails.model.RailsMailer;
import org.jetbrains.plugins.ruby.rails.model.RailsPartialView;
import org.jetbrains.plugins.ruby.rails.model.RailsView;
import org.jetbrains.plugins.ruby.rails.model.RailsViewOwner;
import org.jetbrains.plugins.ruby.rails.nameConventions.ViewsConventions;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.LookupItemType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.ParamDef;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.ParamDefBase;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.ParamDependency;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.RubyCallArgumentContext;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.util.ResolveAncestor;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.util.SymbolHierarchy;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.RSymbol;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;

public class ViewRefParam extends ParamDefBase {
  /**
   * When set and its value is a file system item, this takes precedence over the default view
   * root.
   */
  @Nullable private final ParamDependency<? extends PsiElement> rootDependency;

  public ViewRefParam() {
    // With no dependency, the root always comes from viewRoot.
    this(null);
  }

  public ViewRefParam(@Nullable ParamDependency<? extends PsiElement> rootDependency) {
    this.rootDependency = rootDependency;
  }

  @Override
  public void processAllVariants(@NotNull RubyCallArgumentContext context, @NotNull Consumer<LookupElement> elementsConsumer) {
    VirtualFile root = getViewRoot(context);
    if (root == null) {
      return;
    }

    final FileTypeManager fileTypeManager = FileTypeManager.getInstance();
    // Files whose name starts with an underscore get a null path and are skipped. For example,
    // with root app/views, the file users/index.html.erb yields "users/index", which is quoted if
    // the argument is a symbol.
    BiConsumer<VirtualFile, VirtualFile> processor = (rootVF, file) -> {
      String viewPath = buildViewPath(rootVF, file);
      if (StringUtil.isEmpty(viewPath)) {
        return;
      }

      elementsConsumer.consume(createLookupItem(context, quoteNameIfSymbol(context, viewPath), LookupItemType.String, fileTypeManager.getFileTypeByFile(file).getIcon()));
    };

    // Only the direct children of each prefix folder are offered, with names relative to that
    // folder: the same file appears as "index" here.
    processViewPrefixes(context, root, viewPrefix -> {
      VirtualFile rootVF = root.findFileByRelativePath(viewPrefix);
      if (rootVF == null || !rootVF.isDirectory()) {
        return;
      }

      processRelativeViewFiles(rootVF, (file -> processor.accept(rootVF, file)));
    });

    // The whole root is also walked, so the same file may be offered a second time under its full
    // path, such as "users/index".
    processAllViewFiles(context.getProject(), root, (file -> processor.accept(root, file)));
  }

  @Override
  @Nullable
  public PsiElement resolveReference(@NotNull RubyCallArgumentContext context) {
    // Succeeds only for an unambiguous match: several candidates give no single target.
    return ContainerUtil.getOnlyItem(multiResolve(context));
  }

  @Override
  @NotNull
  public List<PsiElement> multiResolve(@NotNull RubyCallArgumentContext context) {
    VirtualFile root = getViewRoot(context);
    if (root == null) {
      return Collections.emptyList();
    }

    final String viewPathWithExtensions = getViewPath(context);
    // The argument text is split into a view name and its list of extensions. Both parts are
    // compared against each candidate.
    final String viewPath = ViewsConventions.getViewOrLayoutNameByFileName(viewPathWithExtensions);

    final List<String> viewExtensions = ViewsConventions.getViewExtensions(viewPathWithExtensions);

    List<PsiElement> elements = new ArrayList<>();

    BiConsumer<VirtualFile, VirtualFile> consumer = (rootVF, file) -> {
      final String candidateViewPath = buildViewPath(rootVF, file);
      final List<String> candidateViewExtensions = ViewsConventions.getViewExtensions(file.getName());

      // A candidate matches on its full relative path, or, when the argument has no slash, on its
      // last segment. Its extension list must begin with the requested one, so an argument without
      // extensions accepts any extensions.
      if ((viewPath.equals(candidateViewPath) ||
           !isFullyQualifiedViewPath(viewPath) && viewPath.equals(VfsUtil.extractFileName(candidateViewPath)))
          && ContainerUtil.startsWith(candidateViewExtensions, viewExtensions)) {
        ContainerUtil.addIfNotNull(elements, findPsiFile(context, file));
      }
    };

    // Names that contain a slash skip the owner folders and are only searched under the whole
    // root.
    if (!isFullyQualifiedViewPath(viewPath)) {
      processViewPrefixes(context, root, viewPrefix -> {
        VirtualFile rootVF = root.findFileByRelativePath(viewPrefix);
        if (rootVF == null || !rootVF.isDirectory()) {
          return;
        }

        processRelativeViewFiles(rootVF, (file -> consumer.accept(rootVF, file)));
      });
    }

    // The full scan is only a fallback, so a short name found in an owner's folder hides
    // same-named files elsewhere.
    if (elements.isEmpty()) {
      processAllViewFiles(context.getProject(), root, (file -> consumer.accept(root, file)));
    }

    return elements;
  }

  @Nullable
  @Override
  public String handleRename(@NotNull RubyCallArgumentContext context, @NotNull String newName) {
    final String oldViewPath = getViewPath(context);
    final List<String> oldViewExtensions = ViewsConventions.getViewExtensions(oldViewPath);

    // The directory part of a qualified old path is kept. For example, if old
    // "users/show.html.erb" has extensions [html, erb] and the new name is "details", the result
    // is "users/details.html.erb".
    final String newRelativePath = isFullyQualifiedViewPath(oldViewPath) ? oldViewPath.substring(0, oldViewPath.lastIndexOf("/") + 1) : "";
    final String newExtensions = (oldViewExtensions.isEmpty() ? "" : ".") + String.join(".", oldViewExtensions);
    final String newViewName = getViewName(newName);

    // A new name starting with an underscore gives null, so no rename text is produced.
    if (newViewName == null) {
      return null;
    }

    return newRelativePath + newViewName + newExtensions;
  }

  @Override
  public InspectionResult warningInspection(RubyCallArgumentContext context, RPsiElement element) {
    String warning = RBundle.message("inspection.paramdef.view.warning", ParamDef.getTextPresentationForPsiElement(element));
    return buildWarningInspection(context, element, warning);
  }

  @Nullable
  protected String buildViewPath(@NotNull VirtualFile root, @NotNull VirtualFile file) {
    // If the file sits directly in the root, the relative path is empty, so the join below gives
    // "/index". The leading slash is then trimmed to "index".
    String relativePath = VfsUtilCore.getRelativePath(file.getParent(), root);
    final String viewName = getViewName(file.getName());

    if (viewName == null) {
      return null;
    }
    relativePath = relativePath != null ? relativePath + "/" + viewName : viewName;
    return StringUtil.trimStart(relativePath, "/");
  }

  @NotNull
  protected InspectionResult buildWarningInspection(@NotNull RubyCallArgumentContext context, @NotNull RPsiElement element, @NotNull String warning) {
    final VirtualFile root = getViewRoot(context);
    if (root == null) {
      return InspectionResult.createWarningResult(element, warning);
    }

    final String viewPath = getViewPath(context);
    final String filename = getFileName(viewPath);

    // Without a file name there is nothing to create, so the warning carries no fix.
    if (StringUtil.isEmpty(filename)) {
      return InspectionResult.createWarningResult(element, warning);
    }

    final List<String> candidateFolders = new ArrayList<>();

    if (isFullyQualifiedViewPath(viewPath)) {
      // For "admin/users/index" the target folder is "admin/users".
      candidateFolders.add(StringUtil.trimStart(StringUtil.substringBeforeLast(viewPath, "/"), "/"));
    }
    else {
      processViewPrefixes(context, root, viewPrefix -> {
        // Lets a cancelled inspection stop while the owner's ancestors are being walked.
        ProgressManager.checkCanceled();

        candidateFolders.add(viewPrefix);
      });
    }

    final List<LocalQuickFix> fixes = new ArrayList<>();

    // Offers one fix per candidate folder that exists as a directory under the root. Folders that
    // do not exist are dropped silently, and the result may carry no fixes.
    for (String candidate : candidateFolders) {
      VirtualFile viewFolder = root.findFileByRelativePath(candidate);
      if (viewFolder != null && viewFolder.isDirectory()) {
        // New files get the html.erb extension by default.
        fixes.add(new CreateNamedFileFix(filename, viewFolder, "Ruby.ViewRefParam.DefaultExtension", "html.erb", "View"));
      }
    }

    return InspectionResult.createWarningResultWithFixes(element, warning, fixes.toArray(LocalQuickFix.EMPTY_ARRAY));
  }

  @Override
  @Nullable
  protected PsiElement resolveReferenceForInspectionHook(@NotNull RubyCallArgumentContext context) {
    // Unlike resolveReference, any match counts here, so an ambiguous name is not reported as
    // missing.
    return ContainerUtil.getFirstItem(multiResolve(context));
  }

  @NotNull
  protected String getFileName(@NotNull String viewPath) {
    // Falls back to the whole path when no file name can be extracted.
    return ObjectUtils.coalesce(VfsUtil.extractFileName(viewPath), viewPath);
  }

  @Nullable
  protected String getViewName(@NotNull String filePath) {
    String fileName = ObjectUtils.coalesce(VfsUtil.extractFileName(filePath), filePath);
    // "index.html.erb" becomes "index"; "_form.html.erb" gives null, which callers treat as not a
    // view.
    String name = ObjectUtils.coalesce(StringUtil.substringBefore(fileName, "."), fileName);
    return name.startsWith("_") ? null : name;
  }

  protected @NotNull String getViewPath(@NotNull RubyCallArgumentContext context) {
    // A leading slash is dropped, so "/users/index" behaves like "users/index" and still counts as
    // qualified.
    return StringUtil.trimStart(elementText(context), "/");
  }

  protected void processViewPrefixes(@NotNull RubyCallArgumentContext context, @NotNull VirtualFile root, @NotNull Consumer<String> consumer) {
    // Prefixes are derived from the file that contains the argument, so without such a file
    // nothing is produced.
    final VirtualFile containingFile = RubyPsiUtil.getVirtualFileFromElement(context.getArgumentElement());
    if (containingFile == null) {
      return;
    }

    final Module module = context.getModule();

    // The owner class is found from the file, and its ancestor list is taken from the symbol
    // hierarchy. A null at any step gives an empty list.
    final List<ResolveAncestor> ancestors = Optional.ofNullable(getRailsViewOwnerFromFile(module, containingFile))
                                                    .map(RailsClassItem::getRClass)
                                                    .map(SymbolUtil::getSymbolByContainer)
                                                    .map(definition -> SymbolHierarchy.getAncestorsCaching(definition, null))
                                                    .orElse(Collections.emptyList());

    boolean prefixFound = false;
    for (ResolveAncestor ancestor : ancestors) {
      final PsiElement element = ancestor.getSymbol().getPsiElement();

      if (!(element instanceof RClass)) {
        continue;
      }

      final RailsViewOwner viewOwner = getRailsViewOwnerFromClass((RClass)element);
      // Abstract controllers or mailers contribute no view folder.
      if (viewOwner == null || viewOwner.isAbstract()) {
        continue;
      }

      final VirtualFile viewsFolder = viewOwner.getViewsFolder();
      // Folders outside the current root cannot be expressed as a relative prefix.
      if (viewsFolder == null || !VfsUtilCore.isAncestor(root, viewsFolder, false)) {
        continue;
      }
      final String viewPrefix = VfsUtilCore.getRelativePath(viewsFolder, root);
      if (viewPrefix != null) {
        consumer.consume(viewPrefix);
        prefixFound = true;
      }
    }

    // Used only when no ancestor supplied a prefix. For example, an argument in
    // app/views/users/edit.html.erb gives the prefix "users".
    if (!prefixFound && VfsUtilCore.isAncestor(root, containingFile.getParent(), false)) {
      String prefix = VfsUtilCore.getRelativePath(containingFile.getParent(), root);
      if (prefix != null) {
        consumer.consume(prefix);
      }
    }
  }

  @Nullable
  private VirtualFile getViewRoot(@NotNull RubyCallArgumentContext context) {
    if (rootDependency != null) {
      PsiElement candidate = rootDependency.getValue(context);
      // Any other dependency value falls through to the default root.
      if (candidate instanceof PsiFileSystemItem) {
        return ((PsiFileSystemItem)candidate).getVirtualFile();
      }
    }

    return viewRoot(context);
  }

  @Nullable
  private static RailsBaseView getRailsViewFromFile(@Nullable Module module, @NotNull VirtualFile file) {
    // Tried as a view, then a layout, then a partial view; the first non-null result wins.
    RailsView view = RailsView.fromFile(file, module);
    if (view != null) {
      return view;
    }
    RailsLayout layout = RailsLayout.fromFile(file, module);
    if (layout != null) {
      return layout;
    }
    return RailsPartialView.fromFile(file, module);
  }

  @Nullable
  private static RailsViewOwner getRailsViewOwnerFromClass(@NotNull RClass rClass) {
    // Controller is checked before mailer.
    RailsController controller = RailsController.fromClass(rClass);
    if (controller != null) {
      return controller;
    }
    return RailsMailer.fromClass(rClass);
  }

  @Nullable
  private static RailsViewOwner getRailsViewOwnerFromFile(@Nullable Module module, @NotNull VirtualFile file) {
    RailsBaseView view = getRailsViewFromFile(module, file);
    // A view's own owner wins. Otherwise the file itself is tried as a controller, then as a
    // mailer.
    if (view != null && view.getViewOwner() != null) {
      return view.getViewOwner();
    }
    RailsController controller = RailsController.fromFile(module, file);
    if (controller != null) {
      return controller;
    }
    return RailsMailer.fromFile(module, file);
  }

  private static boolean isFullyQualifiedViewPath(@NotNull String viewPath) {
    // Any slash makes the path qualified, which switches off the owner-folder search and
    // last-segment matching.
    return viewPath.contains("/");
  }

  private static void processAllViewFiles(@NotNull Project project, @NotNull VirtualFile root, @NotNull Consumer<? super VirtualFile> consumer) {
    processFiles(project, root, consumer::consume);
  }

  private static void processRelativeViewFiles(@NotNull VirtualFile root, @NotNull Consumer<? super VirtualFile> consumer) {
    // Not recursive, so views in subfolders of a prefix folder are only reached by the full-root
    // walk.
    for (VirtualFile file : root.getChildren()) {
      ProgressManager.checkCanceled();

      consumer.consume(file);
    }
  }

  // A symbol argument containing a slash has to be written as a quoted symbol
  @NotNull
  private static String quoteNameIfSymbol(@NotNull RubyCallArgumentContext context, @NotNull String name) {
    return context.getArgumentElement() instanceof RSymbol && name.indexOf('/') != -1 ? "'" + name + "'" : name;
  }
}
