/*
 * Adds an inspection flow and static helpers that concrete definitions use for Rails projects.
 * inspectReference resolves the argument only when inspectionEnabledFor allows it, by default for
 * primitive elements, and otherwise classifies the element through ParamDefResolveVisitor.
 * Subclasses tune this flow through inspectionEnabledFor, resolveReferenceForInspectionHook and
 * warningInspection. The helpers find Rails roots from the context's module, walk files under a
 * directory, build lookup items, and map relative paths or standard Rails path settings to files.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ContentIterator;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.util.Consumer;
import com.intellij.util.ObjectUtils;

import javax.swing.Icon;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.rails.RailsUtil;
import org.jetbrains.plugins.ruby.rails.facet.RailsFacetUtil;
import org.jetbrains.plugins.ruby.rails.facet.configuration.StandardRailsPaths;
import org.jetbrains.plugins.ruby.rails.inspections.paramdefs.InspectionResult;
import org.jetbrains.plugins.ruby.rails.inspections.paramdefs.ParamDefResolveVisitor;
import org.jetbrains.plugins.ruby.rails.model.RailsApp;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;

public class ParamDefBase extends ParamDef {
  private static final Logger logger = Logger.getInstance(ParamDefBase.class);

  @Override
  @NotNull
  public InspectionResult inspectReference(@NotNull RubyCallArgumentContext context) {
    final RPsiElement element = context.getArgumentElement();

    // Checks run in order: an enabled element is resolved and warned on if nothing resolves;
    // otherwise it is tested as probably acceptable, then as composite, and anything left is
    // ignored.
    if (inspectionEnabledFor(context)) {
      if (resolveReferenceForInspectionHook(context) == null) {
        return warningInspection(context, element);
      }
      else {
        return InspectionResult.createOkResult(element);
      }
    }
    else if (ParamDefResolveVisitor.isProbablyAcceptable(element)) {
      return InspectionResult.createProbablyAcceptibleResult(element);
    }
    else if (ParamDefResolveVisitor.isCompositeElement(element)) {
      return InspectionResult.createNotApplicableResult(element, "String literal", "Symbol");
    }
    else {
      return InspectionResult.createIgnoredResult(element);
    }
  }

  @Nullable
  protected PsiElement resolveReferenceForInspectionHook(@NotNull
                                                         RubyCallArgumentContext context) {
    return resolveReference(context);
  }


  /**
   * Override for changing level of shown highlighting error
   */
  public InspectionResult warningInspection(RubyCallArgumentContext context, RPsiElement element) {
    return InspectionResult.createDefaultWarningResult(element);
  }

  /**
   * By default only elements that ParamDefResolveVisitor treats as primitive are resolved and may
   * get a warning.
   */
  protected boolean inspectionEnabledFor(final RubyCallArgumentContext context) {
    return ParamDefResolveVisitor.isPrimitiveElement(context.getArgumentElement());
  }

  @Nullable
  protected VirtualFile viewRoot(final RubyCallArgumentContext context) {
    final RailsApp app = railsApp(context);

    return app != null ? app.getViewsRoot() : null;
  }

  @Nullable
  protected static RailsApp railsApp(RubyCallArgumentContext context) {
    final Module module = context.getModule();

    return module != null ? RailsApp.fromModule(module) : null;
  }

  @Nullable
  protected static VirtualFile controllerRoot(final RubyCallArgumentContext context) {
    final Module module = context.getModule();

    return module != null ? RailsUtil.getControllersRoot(module) : null;
  }

  @Nullable
  protected static VirtualFile modelRoot(final RubyCallArgumentContext context) {
    final RailsApp app = railsApp(context);
    return app != null ? app.getModelsRoot() : null;
  }

  @Nullable
  public static StandardRailsPaths moduleSettings(final RubyCallArgumentContext context) {
    final Module module = context.getModule();

    return module != null ? RailsFacetUtil.getRailsAppPaths(module) : null;
  }

  /**
   * Returns element's text, or an empty string if it has none
   * @param context call argument context
   * @return element's text or an empty string
   */
  @NotNull
  protected static String elementText(@NotNull RubyCallArgumentContext context) {
    String textValue = RubyPsiUtil.getElementText(context.getArgumentElement());
    return StringUtil.notNullize(textValue);
  }

  /**
   * Does nothing when project or root is null. Otherwise it walks the project content under root
   * through the file index, checks for cancellation at each entry, passes only non-directories to
   * the consumer, and returns true so the walk never stops early.
   */
  protected static void processFiles(final @Nullable Project project,
                                     final @Nullable VirtualFile root,
                                     final @NotNull Consumer<VirtualFile> virtualFileConsumer) {
    if (root == null || project == null) return;
    ProjectRootManager.getInstance(project).getFileIndex().iterateContentUnderDirectory(root, new ContentIterator() {
      @Override
      public boolean processFile(final VirtualFile virtualFile) {
        ProgressManager.checkCanceled();
        if (!virtualFile.isDirectory()) {
          virtualFileConsumer.consume(virtualFile);
        }
        return true;
      }
    });
  }

  /**
   * Climbs from file, prepending each parent's name until reaching a directory whose parent is
   * root; root/a/b/x.rb gives "ab", with no separators and without the file's own name. The loop
   * ends only when a parent equals root, so file must lie below root.
   */
  public static String relativePath(final VirtualFile root, final VirtualFile file) {
    StringBuilder s = new StringBuilder();
    for (VirtualFile f = file; !Comparing.equal(f.getParent(), root); f = f.getParent()) {
      s.insert(0, f.getParent().getName());
    }
    return s.toString();
  }

  @Nullable
  public static LookupElement createLookupItem(final RubyCallArgumentContext context,
                                               final String item,
                                               final Icon image) {
    return createTypedLookupItem(context, item, null, LookupItemType.String, image);
  }

  /**
   * A null item gives null and a non-null item gives a lookup element; the overload without a type
   * uses LookupItemType.String.
   */
  @Contract("_, null, _, _ -> null; _, !null, _, _ -> !null;")
  public static LookupElement createLookupItem(final RubyCallArgumentContext context,
                                               final String item,
                                               final LookupItemType type,
                                               final Icon image) {
    return createTypedLookupItem(context, item, null, type, image);
  }

  @Contract("_, null, _, _, _ -> null; _, !null, _, _, _ -> !null;")
  public static LookupElement createTypedLookupItem(final RubyCallArgumentContext context,
                                                    final String item,
                                                    @Nullable final String typeText,
                                                    final LookupItemType type,
                                                    final Icon image) {
    if(item != null) {
      return ParamDefImplUtil.createSimpleLookupItem(item, typeText, type, context.getArgumentElement(), image);
    }
    return null;
  }

  @Nullable
  public static PsiFile findPsiFile(final RubyCallArgumentContext context, VirtualFile file) {
    final PsiManager psiManager = PsiManager.getInstance(context.getProject());
    // A null file yields null without querying the PsiManager.
    return ObjectUtils.doIfNotNull(file, psiManager::findFile);
  }

  /**
   * This method takes virtual file path and returns corresponding PsiFile. It may return
   * null if file hasn't been found.
   * @param context call argument context
   * @param root root dir
   * @param postfixPath relative from root path to required file
   * @return PsiFile or null
   */
  @Nullable
  public static PsiFile findPsiFileUnder(final RubyCallArgumentContext context, VirtualFile root, String postfixPath) {
    if (root == null) {
      return null;
    }
    VirtualFile v = root;
    // Each '/'-separated component is looked up as a direct child, so "layouts/app.html.erb" finds
    // layouts, then app.html.erb inside it; the first missing component returns null.
    final String[] decomposed = postfixPath.split("/");
    for (String component : decomposed) {
        v = v.findChild(component);
        if (v == null) {
          // path has not been found
          return null;
        }
      }

    return findPsiFile(context, v);
  }

  @Nullable
  public static VirtualFile railsStdPathsFile(final RubyCallArgumentContext context, String method) {

    Module module = context.getModule();
    if (module == null) {
      return null;
    }
    StandardRailsPaths paths = RailsFacetUtil.getRailsAppPaths(module);
    if (paths == null) {
      return null;
    }
    String fileUrl = "";
    if (method.equals("getImagesRootURL")) {
      fileUrl = paths.getImagesRootURL();
    } else if (method.equals("getJavascriptsRootURL")) {
      fileUrl = paths.getJavascriptsRootURL();
    } else if (method.equals("getStylesheetsRootURL")) {
      fileUrl = paths.getStylesheetsRootURL();
    } else if (method.equals("getPublicRootURL")) {
      fileUrl = paths.getPublicRootURL();
    } else if (method.equals("getAppAssetsRootURL")) {
      fileUrl = paths.getAppAssetsRootURL();
    } else {
      // An unknown name is only logged, and the lookup still runs with the initial fileUrl.
      logger.error("Unresolved method name: "+method);
    }
    
    VirtualFileManager vm = VirtualFileManager.getInstance();
    return vm.findFileByUrl(fileUrl);
  }

  /**
   * Looks up the msg key in RBundle, formatting it with params.
   */
  public static String rBundleMsg(final String msg, final String... params) {
    return RBundle.message(msg, (Object[])params);
  }
}
