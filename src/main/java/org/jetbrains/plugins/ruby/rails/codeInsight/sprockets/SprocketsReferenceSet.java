package org.jetbrains.plugins.ruby.rails.codeInsight.sprockets;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.PsiManager;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReference;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReferenceSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.codeInsight.sprockets.assetsPaths.LoadPathDescriptor;
import org.jetbrains.plugins.ruby.rails.codeInsight.sprockets.assetsPaths.SprocketAssetsPathProvider;

/**
 * The references of an asset path as Sprockets reads it ("jquery", "admin/forms.css"): the first
 * segment is looked up in the folders of the module's asset load path for the assets group (or in
 * the file's own folder for a relative path), and the last one may leave out the group's
 * extensions.
 */
public class SprocketsReferenceSet extends FileReferenceSet {
  @Nullable private final AssetsGroup myAssetsGroup;
  private final boolean myDirectoryReference;
  @NotNull private final Condition<PsiFileSystemItem> myExcludeFilter;
  private final boolean myRelativeToFile;
  @Nullable private final Collection<? extends PsiFileSystemItem> myExtraContexts;

  /**
   * @param assetsGroup           the group whose load path and extensions apply, or null for any group
   * @param directoryReference    the path names a folder (require_tree, require_directory)
   * @param excludeFilter         items that are neither offered nor resolved
   * @param relativeToFile        the path starts from the folder of the element's file
   * @param endingSlashNotAllowed a trailing separator does not make an empty last segment
   * @param extraContexts         more folders to start from, or null for none
   */
  public SprocketsReferenceSet(@NotNull PsiElement element,
                               @NotNull String text,
                               int offset,
                               @Nullable AssetsGroup assetsGroup,
                               boolean directoryReference,
                               @NotNull Condition<PsiFileSystemItem> excludeFilter,
                               boolean relativeToFile,
                               boolean endingSlashNotAllowed,
                               @Nullable Collection<? extends PsiFileSystemItem> extraContexts) {
    // With endingSlashNotAllowed, "admin/" is cut to "admin" before the segments are split, so no
    // empty last segment is made.
    super(endingSlashNotAllowed ? trimEndingSlash(text) : text, element, offset, null, true);
    myAssetsGroup = assetsGroup;
    myDirectoryReference = directoryReference;
    myExcludeFilter = excludeFilter;
    myRelativeToFile = relativeToFile;
    myExtraContexts = extraContexts;
  }

  @NotNull
  private static String trimEndingSlash(@NotNull String text) {
    // A lone "/" is kept, since only text longer than one character loses its trailing slash.
    return text.length() > 1 && text.endsWith("/") ? text.substring(0, text.length() - 1) : text;
  }

  @Nullable
  public AssetsGroup getAssetsGroup() {
    return myAssetsGroup;
  }

  public boolean isDirectoryReference() {
    return myDirectoryReference;
  }

  boolean isExcluded(@NotNull PsiFileSystemItem item) {
    return myExcludeFilter.value(item);
  }

  @Override
  public FileReference createFileReference(TextRange range, int index, String text) {
    return new SprocketsReference(this, range, index, text);
  }

  @Override
  protected Condition<PsiFileSystemItem> getReferenceCompletionFilter() {
    final Module module = getModule();
    // Completion starts from the exclusion filter, and each directive context provider then
    // narrows it further.
    Condition<PsiFileSystemItem> filter = item -> !myExcludeFilter.value(item);
    // Without a module only the exclusion filter applies.
    if (module != null) {
      for (SprocketsDirectiveContextProvider provider : SprocketsDirectiveContextProvider.EP_NAME.getExtensions()) {
        final Condition<PsiFileSystemItem> providerFilter = provider.getCompletionFilter(module);
        // Each new lambda must test the filter as it stood before this provider, so that filter is
        // held in its own variable instead of the one being reassigned.
        final Condition<PsiFileSystemItem> previous = filter;
        filter = item -> previous.value(item) && providerFilter.value(item);
      }
    }
    return filter;
  }

  /**
   * The folders the path starts from: the file's own folder for a relative path; else the load
   * path of the group (or every load path folder when there is no group), the extended assets
   * roots, the folders that directive context providers add and the extra contexts given.
   */
  @Override
  public Collection<PsiFileSystemItem> computeDefaultContexts() {
    // Insertion order is kept and duplicates are dropped. getRelativePathForFile takes the first
    // context holding the item, so the group's own load path is placed first.
    final Set<PsiFileSystemItem> result = new LinkedHashSet<>();
    final PsiFile file = getElement().getContainingFile();
    // A path starting with "./" or "../" counts as relative even when myRelativeToFile is false.
    // Relative paths start only from the file's own folder and never from the load path.
    if (myRelativeToFile || getPathString().startsWith("./") || getPathString().startsWith("../")) {
      // getOriginalFile gives the folder of the real file when the element sits in a copy, as in
      // completion.
      final PsiDirectory directory = file != null ? file.getOriginalFile().getContainingDirectory() : null;
      if (directory != null) result.add(directory);
      // With no containing folder the result is empty.
      return new ArrayList<>(result);
    }
    final Module module = getModule();
    if (module != null) {
      final PsiManager psiManager = PsiManager.getInstance(module.getProject());
      for (SprocketAssetsPathProvider provider : SprocketAssetsPathProvider.EP_NAME.getExtensions()) {
        addLoadPath(result, psiManager, provider.getLoadPath(module, myAssetsGroup));
        if (myAssetsGroup != null) {
          // After the group's own folders come the load path folders of no group, so a script can
          // also be found in a folder shared by all groups.
          addLoadPath(result, psiManager, provider.getLoadPath(module, null));
        }
      }
      final SprocketAssetsLoadPathManager manager = SprocketAssetsLoadPathManager.getInstance(module);
      if (manager != null) {
        result.addAll(manager.getExtendedAssetsRoots());
      }
      for (SprocketsDirectiveContextProvider provider : SprocketsDirectiveContextProvider.EP_NAME.getExtensions()) {
        result.addAll(provider.getExtraContexts(module));
      }
    }
    if (myExtraContexts != null) {
      result.addAll(myExtraContexts);
    }
    // Drops a null that an extension or the extra contexts may have put in.
    result.remove(null);
    return new ArrayList<>(result);
  }

  private static void addLoadPath(@NotNull Set<PsiFileSystemItem> result,
                                  @NotNull PsiManager psiManager,
                                  @NotNull List<? extends LoadPathDescriptor> descriptors) {
    for (LoadPathDescriptor descriptor : descriptors) {
      final VirtualFile dir = descriptor.getVirtualFile();
      // Descriptors may name folders that are gone or are plain files; only existing directories
      // are added.
      if (dir != null && dir.isValid() && dir.isDirectory()) {
        final PsiDirectory directory = psiManager.findDirectory(dir);
        if (directory != null) result.add(directory);
      }
    }
  }

  @Nullable
  private Module getModule() {
    return ModuleUtilCore.findModuleForPsiElement(getElement());
  }

  /**
   * @return what the whole path resolves to, or null when its last segment resolves to nothing (or
   * to more than one item)
   */
  @Nullable
  public PsiFileSystemItem resolve() {
    final FileReference lastReference = getLastReference();
    final PsiElement resolved = lastReference != null ? lastReference.resolve() : null;
    return resolved instanceof PsiFileSystemItem ? (PsiFileSystemItem)resolved : null;
  }

  /**
   * @return the path of the item from the folder it is found in (the first default context holding
   * it), with '/' separators; the item's name when no context holds it
   */
  @NotNull
  public String getRelativePathForFile(@NotNull PsiFileSystemItem item) {
    final VirtualFile file = item.getVirtualFile();
    if (file != null) {
      for (PsiFileSystemItem context : getDefaultContexts()) {
        final VirtualFile root = context.getVirtualFile();
        // The strict ancestor check keeps a context from matching itself. With root
        // app/assets/javascripts and file app/assets/javascripts/admin/forms.js, the result is
        // "admin/forms.js".
        if (root != null && VfsUtilCore.isAncestor(root, file, true)) {
          final String path = VfsUtilCore.getRelativePath(file, root, '/');
          if (path != null) return path;
        }
      }
    }
    // An item outside every context falls back to its bare name.
    return item.getName();
  }
}
