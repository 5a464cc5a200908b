/*
 * Describes a Rails call argument that names an asset file, and provides completion, resolution,
 * rename, rebinding and an unresolved-reference warning for it. Each operation first tries a
 * SprocketsReferenceSet built over the argument text when the app has assets enabled. When that
 * gives nothing, it falls back to plain file lookup under the public root or the default root
 * found through the url key. The four fields are fixed at construction and drive every method:
 * assetType supplies extensions and directory names, and hasQuickFix and inspectionMessage shape
 * the warning.
 */
package org.jetbrains.plugins.ruby.rails.codeInsight.paramDefs;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.openapi.fileTypes.FileTypeManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.util.Conditions;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReference;
import com.intellij.util.ArrayUtil;
import com.intellij.util.Consumer;
import com.intellij.util.PathUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.rails.RailsUtil;
import org.jetbrains.plugins.ruby.rails.actions.CreateNamedFileFix;
import org.jetbrains.plugins.ruby.rails.codeInsight.sprockets.AssetsGroup;
import org.jetbrains.plugins.ruby.rails.codeInsight.sprockets.SprocketsReference;
import org.jetbrains.plugins.ruby.rails.codeInsight.sprockets.SprocketsReferenceSet;
import org.jetbrains.plugins.ruby.rails.codeInsight.sprockets.SprocketsUtil;
import org.jetbrains.plugins.ruby.rails.inspections.paramdefs.InspectionResult;
import org.jetbrains.plugins.ruby.rails.model.RailsApp;
import org.jetbrains.plugins.ruby.rails.nameConventions.ViewsConventions;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.LookupItemType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.ParamDef;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.ParamDefBase;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.RubyCallArgumentContext;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.RSymbol;

public class AssetRefParam extends ParamDefBase {
  /**
   * Key handed to railsStdPathsFile, in the same way as "getPublicRootURL", to locate the default
   * root that relative names are resolved against.
   */
  private final String url;
  /**
   * Bundle key formatted with the argument's text presentation in warningInspection.
   */
  private final String inspectionMessage;
  /**
   * When false, warningInspection never attaches the create-file fix.
   */
  private final boolean hasQuickFix;

  /**
   * Supplies supported extensions, asset directory names, whether names must carry an extension,
   * and the group name used by the fix.
   */
  private final AssetsGroup assetType;

  public AssetRefParam(String url, String inspectionMessage, AssetsGroup assetType) {
    this(url, inspectionMessage, assetType, true);
  }

  public AssetRefParam(String url, String inspectionMessage, AssetsGroup assetType, boolean hasQuickFix) {
    this.url = url;
    this.inspectionMessage = inspectionMessage;
    this.hasQuickFix = hasQuickFix;
    this.assetType = assetType;
  }

  @Override
  public void processAllVariants(@NotNull RubyCallArgumentContext context, @NotNull Consumer<LookupElement> elementsConsumer) {
    RPsiElement valueElement = context.getArgumentElement();
    if (valueElement instanceof RSymbol) return; // Symbol arguments get no asset variants

    final RailsApp application = railsApp(context);
    if (application != null && SprocketsUtil.areAssetsEnabled(application)) {
      boolean addedVariants = false;

      final SprocketsReferenceSet referenceSet = createSprocketsReferenceSet(context);
      final FileReference lastReference = referenceSet.getLastReference();
      if (lastReference != null) {
        Object[] variants = lastReference.getVariants();
        String pathString = referenceSet.getPathString();
        String parentPath = PathUtil.getParentPath(pathString);
        // Prefix keeps the typed directory on each variant: "foo/ba" gives "foo" plus the
        // separator. A bare "ba" gives "". A leading "/" keeps the separator even when the parent
        // is empty.
        String pathToItem = parentPath.isEmpty() && !pathString.startsWith("/")
                            ? "" : parentPath + referenceSet.getSeparatorString();
        for (Object variant : variants) {
          String elementName = null;
          // Builders wrap the file item, so their lookup string is kept as the name and the
          // wrapped object is unwrapped for the icon.
          if (variant instanceof LookupElementBuilder) {
            elementName = ((LookupElementBuilder)variant).getLookupString();
            variant = ((LookupElementBuilder)variant).getObject();
          }
          if (variant instanceof PsiFileSystemItem){
            elementName = elementName == null ? ((PsiFileSystemItem)variant).getName() : elementName;
            elementsConsumer.consume(LookupElementBuilder.create(pathToItem + elementName).withIcon(((PsiFileSystemItem)variant).getIcon(0)));
            addedVariants = true;
          }
        }
      }
      // Returning here stops Sprockets results from being mixed with public-root names.
      if (addedVariants) return;
    }

    // Both roots are needed by getShortName, so if either is missing no fallback variants are
    // offered.
    final VirtualFile publicRoot = getPublicRoot(context);
    if (publicRoot == null) return;
    final String publicRootPath = publicRoot.getPath();

    final VirtualFile defaultRoot = getDefaultRoot(context);
    if (defaultRoot == null) return;
    final String stylishRootPath = defaultRoot.getPath();

    processFiles(context.getProject(), publicRoot, file -> {
      final String extension = file.getExtension();
      if (extension == null) return;

      boolean extensionIsSupported = false;
      // Only files whose extension exactly matches one of the asset group's types are offered;
      // files with no extension were already skipped.
      for (String supportedExtension : assetType.getSupportedFileTypes()) {
        if (extension.equals(supportedExtension)) {
          extensionIsSupported = true;
          break;
        }
      }
      if (!extensionIsSupported) return;

      String name = getShortName(file, publicRootPath, stylishRootPath);
      elementsConsumer.consume(createLookupItem(context, name, LookupItemType.String, FileTypeManager.getInstance().getFileTypeByFile(file).getIcon()));
    });
  }

  @Override
  @Nullable
  public PsiElement resolveReference(@NotNull RubyCallArgumentContext context) {
    final RailsApp application = railsApp(context);
    if (application != null && SprocketsUtil.areAssetsEnabled(application)) {
      SprocketsReferenceSet referenceSet = createSprocketsReferenceSet(context);
      final PsiFileSystemItem item = referenceSet.resolve();
      if (item != null) return item;
    }

    final Pair<String, VirtualFile> path = getExpectedPath(context, true);
    String fileRelativePath = path.getFirst();
    VirtualFile root = path.getSecond();
    if (root == null) return null;
    for (String ext : assetType.getSupportedFileTypes()) {
      // The path is tried as written only if it already ends in a supported extension. For example
      // "main.css" matches "css", while ".css" alone does not, because ".+" needs at least one
      // character.
      if (fileRelativePath.matches(".+\\." + ext)) {
        final PsiFile elementWithExt = findPsiFile(context, root.findFileByRelativePath(fileRelativePath));
        if (elementWithExt != null) return elementWithExt;
      }
    }

    // Groups that require an extension stop here; the others go on to try "name.ext" for each
    // type, so "application" can find "application.css".
    if (assetType.requiresExtension()) return null;

    for (String ext : assetType.getSupportedFileTypes()) {
      final PsiFile elementWithoutExt = findPsiFile(context, root.findFileByRelativePath(fileRelativePath + "." + ext));
      if (elementWithoutExt != null) return elementWithoutExt;
    }

    return null;
  }

  @Override
  public String handleRename(@NotNull RubyCallArgumentContext context, @NotNull String newName) {
    PsiElement element = context.getArgumentElement();
    String path = PathUtil.getParentPath(StringUtil.notNullize(RubyPsiUtil.getElementText(element)));
    String prefix = StringUtil.isEmpty(path) ? "" : path + "/";

    if (assetType.requiresExtension()) {
      return prefix + newName;
    }
    return prefix + ViewsConventions.getViewOrLayoutNameByFileName(newName);
  }

  @Override
  public String handleBindToElement(@NotNull RubyCallArgumentContext context, @NotNull PsiElement element) {
    if (!(element instanceof PsiFile)) return null;
    Module module = context.getModule();

    VirtualFile file = ((PsiFile)element).getVirtualFile();
    if(file != null && RailsUtil.isRails31OrHigher(module)) {
      SprocketsReferenceSet referenceSet = createSprocketsReferenceSet(context);
      final FileReference lastReference = referenceSet.getLastReference();
      // Only a SprocketsReference can produce the text for a file name, so any other last
      // reference gives up.
      if (!(lastReference instanceof SprocketsReference)) return null;
      PsiFileSystemItem fileSystemItem = (PsiFileSystemItem)element;
      String parentPath = PathUtil.getParentPath(referenceSet.getRelativePathForFile(fileSystemItem));
      String referenceTextForFileName = ((SprocketsReference)lastReference).createReferenceTextForFileName(file.getName(), fileSystemItem);
      // A file in the reference root gets just its reference text, with no separator in front.
      return parentPath.isEmpty() ? referenceTextForFileName : parentPath + referenceSet.getSeparatorString() + referenceTextForFileName;
    }
    else {
      final VirtualFile publicRoot = getPublicRoot(context);
      final VirtualFile defaultRoot = getDefaultRoot(context);
      return publicRoot != null && defaultRoot != null && file != null ? getShortName(file, publicRoot.getPath(), defaultRoot.getPath())
             : null;
    }
  }

  @Nullable
  private static VirtualFile getPublicRoot(RubyCallArgumentContext context) {
    return railsStdPathsFile(context, "getPublicRootURL");
  }

  @Nullable
  private VirtualFile getDefaultRoot(RubyCallArgumentContext context) {
    return railsStdPathsFile(context, url);
  }

  // If fileRelativeName starts with slash, then it is from PUBLIC_ROOT
  // Otherwise it is relative from given url root
  protected Pair<String, VirtualFile> getExpectedPath(RubyCallArgumentContext context, boolean forcePublic) {
    String fileRelativeName = elementText(context);

    final RailsApp application = railsApp(context);
    // When not forced and assets are enabled, the root is the first existing assets subdirectory
    // named by the asset group, and the text keeps any leading slash. If no such directory exists,
    // the root is null.
    if (!forcePublic && application != null && SprocketsUtil.areAssetsEnabled(application)) {
      final VirtualFile assetsDir = railsStdPathsFile(context, "getAppAssetsRootURL");
      if (assetsDir != null) {
        for (String subdir : assetType.getDirectoryNames()) {
          final VirtualFile assetsDirChild = assetsDir.findChild(subdir);
          if (assetsDirChild != null) return Pair.create(fileRelativeName, assetsDirChild);
        }
      }
      return Pair.create(fileRelativeName, null);
    }

    VirtualFile root;
    // The slash is stripped so that findFileByRelativePath works against the public root.
    if (!fileRelativeName.isEmpty() && fileRelativeName.charAt(0) == '/') {
      fileRelativeName = fileRelativeName.substring(1);
      root = getPublicRoot(context);
    } else root = getDefaultRoot(context);


    return Pair.create(fileRelativeName, root);
  }

  @Override
  public InspectionResult warningInspection(RubyCallArgumentContext context, RPsiElement element) {
    String msg = RBundle.message(inspectionMessage, ParamDef.getTextPresentationForPsiElement(element));

    Pair<String, VirtualFile> path = getExpectedPath(context, false);
    String fileRelativePath = path.getFirst();
    VirtualFile root = path.getSecond();

    if (!hasQuickFix || root == null) return InspectionResult.createWarningResult(element, msg);
    else {
      if (!root.isDirectory()) return InspectionResult.createWarningResult(element, msg);
      else {
        final CreateNamedFileFix fix = new CreateNamedFileFix(fileRelativePath, root, "Ruby.AssetRefParam." + assetType,
                                                              ArrayUtil.getFirstElement(assetType.getSupportedFileTypes()), StringUtil.trimEnd(assetType.getName(), "s"));
        return InspectionResult.createWarningResultWithFix(element, msg, fix);
      }
    }
  }

  /**
   * The larger of the two offsets wins. With public "/app/public" and default
   * "/app/public/stylesheets", the file "/app/public/stylesheets/main.css" starts at 24 and gives
   * "main.css", or "main" when no extension is required. The file "/app/public/other/x.css" starts
   * at 11 and gives "/other/x", whose leading slash marks it as public-root relative.
   */
  private String getShortName(VirtualFile file, String publicRootPath, String stylishRootPath) {
    final String filePath = file.getPath();
    int nameOffset = 0;
    if (filePath.startsWith(stylishRootPath)) {
      nameOffset = Math.max(nameOffset, stylishRootPath.length() + 1);
    }
    if (filePath.startsWith(publicRootPath)) {
      nameOffset = Math.max(nameOffset, publicRootPath.length());
    }
    final String fileExtension = file.getExtension();
    final int suffixLength = assetType.requiresExtension() || fileExtension == null ? 0 : fileExtension.length() + 1;
    // An offset at or past the end falls back to the whole path rather than returning an empty
    // name.
    return filePath.substring(nameOffset < filePath.length() ? nameOffset : 0, filePath.length() - suffixLength);
  }

  @NotNull
  private SprocketsReferenceSet createSprocketsReferenceSet(@NotNull RubyCallArgumentContext context) {
    final RPsiElement valueElement = context.getArgumentElement();
    String elementText = elementText(context);
    int offset = 0;
    return new SprocketsReferenceSet(valueElement, elementText, offset, assetType, false, Conditions.alwaysFalse(), false, false, null);
  }
}
