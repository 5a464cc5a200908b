package org.jetbrains.plugins.ruby.rails.codeInsight.sprockets;

import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementResolveResult;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReference;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One segment of a Sprockets asset path. The last segment of a file path may leave out the
 * extensions of its assets group ("application" for "application.css.scss"), and completion offers
 * it without them.
 */
public class SprocketsReference extends FileReference {
  public SprocketsReference(@NotNull SprocketsReferenceSet referenceSet, TextRange range, int index, String text) {
    super(referenceSet, range, index, text);
  }

  @NotNull
  private SprocketsReferenceSet getSprocketsReferenceSet() {
    // The cast holds because the constructor accepts only a SprocketsReferenceSet.
    return (SprocketsReferenceSet)getFileReferenceSet();
  }

  /** True when this segment names a file whose extensions may be left out. */
  private boolean isFileSegment() {
    // Directory paths never drop extensions, not even in their last segment.
    return isLast() && !getSprocketsReferenceSet().isDirectoryReference();
  }

  @Override
  protected Collection<ResolveResult> innerResolve(boolean caseSensitive, String name) {
    final SprocketsReferenceSet set = getSprocketsReferenceSet();
    // The ordered set keeps the first match and drops the same item found through several
    // contexts.
    final Set<PsiElement> result = new LinkedHashSet<>();
    for (ResolveResult resolveResult : super.innerResolve(caseSensitive, name)) {
      final PsiElement element = resolveResult.getElement();
      // Excluded items are dropped, as are files in an inner segment and items of the wrong kind
      // in the last one.
      if (element instanceof PsiFileSystemItem && !set.isExcluded((PsiFileSystemItem)element) && fitsSegment((PsiFileSystemItem)element)) {
        result.add(element);
      }
    }
    // The lookup without extensions runs only when nothing matched exactly. For example,
    // "application" then finds "application.css.scss". An empty name is never looked up this way.
    if (result.isEmpty() && isFileSegment() && !name.isEmpty()) {
      for (PsiFileSystemItem context : getContexts()) {
        if (!(context instanceof PsiDirectory)) continue;
        // Only direct children of each context folder are checked, and folders are not entered.
        for (PsiElement child : context.getChildren()) {
          if (child instanceof PsiFileSystemItem && !((PsiFileSystemItem)child).isDirectory()) {
            final PsiFileSystemItem item = (PsiFileSystemItem)child;
            final String shortName = stripExtensions(item.getName());
            // Several files can share a short name, such as "application.css" and
            // "application.css.scss". All of them are kept, in context order.
            if ((caseSensitive ? name.equals(shortName) : name.equalsIgnoreCase(shortName)) && !set.isExcluded(item)) {
              result.add(item);
            }
          }
        }
      }
    }
    // The results are copied into a new ArrayList, so the caller gets a modifiable list rather
    // than the one List.of makes.
    return new ArrayList<>(List.of(PsiElementResolveResult.createResults(result)));
  }

  /** Inner segments and folder paths lead to folders; a file segment to a file. */
  private boolean fitsSegment(@NotNull PsiFileSystemItem item) {
    // Inner segments must be folders. The last one must be a folder exactly when the whole path
    // refers to a folder.
    if (!isLast()) return item.isDirectory();
    return getSprocketsReferenceSet().isDirectoryReference() == item.isDirectory();
  }

  /**
   * Folders and, for the last segment of a file path, the files of the assets group, files
   * offered by the name written without the group's extensions.
   */
  @Override
  public Object[] getVariants() {
    final SprocketsReferenceSet set = getSprocketsReferenceSet();
    final Condition<PsiFileSystemItem> filter = set.getReferenceCompletionFilter();
    final List<Object> result = new ArrayList<>();
    for (PsiFileSystemItem context : getContexts()) {
      if (!(context instanceof PsiDirectory)) continue;
      for (PsiElement child : context.getChildren()) {
        if (!(child instanceof PsiFileSystemItem)) continue;
        final PsiFileSystemItem item = (PsiFileSystemItem)child;
        // Excluded items and items the filter refuses are never offered, folders included.
        if (set.isExcluded(item) || !filter.value(item)) continue;
        if (item.isDirectory()) {
          result.add(item);
        }
        else if (isFileSegment() && isOfGroup(item.getName())) {
          result.add(LookupElementBuilder.create(item, createReferenceTextForFileName(item.getName(), item)));
        }
      }
    }
    return result.toArray();
  }

  private boolean isOfGroup(@NotNull String fileName) {
    final AssetsGroup group = getSprocketsReferenceSet().getAssetsGroup();
    // With no group, any file counts.
    if (group == null) return true;
    final int dot = fileName.indexOf('.');
    // A name without a dot counts only if the group doesn't require an extension.
    if (dot < 0) return !group.requiresExtension();
    // Every part after the first dot is tried, so "app.css.scss" checks "css" and then "scss". One
    // supported part is enough.
    for (String extension : fileName.substring(dot + 1).split("\\.")) {
      if (group.isExtensionSupported(extension)) return true;
    }
    return false;
  }

  /**
   * @return the text that refers to a file of the given name in this segment: the name itself for a
   * folder, for a group that needs extensions or when this segment is written with the extension;
   * otherwise the name without the group's extensions
   */
  @NotNull
  public String createReferenceTextForFileName(@NotNull String fileName, @Nullable PsiFileSystemItem item) {
    if (item != null && item.isDirectory()) return fileName;
    final AssetsGroup group = getSprocketsReferenceSet().getAssetsGroup();
    if (group != null && group.requiresExtension()) return fileName;
    final String written = getCanonicalText();
    // A segment written with a dot after its first character keeps the full name when the file's
    // name starts with it. For example, "app.c" completes to "app.css.scss", not "app".
    if (written.indexOf('.') > 0 && fileName.startsWith(written)) return fileName;
    return stripExtensions(fileName);
  }

  @NotNull
  private String stripExtensions(@NotNull String fileName) {
    final AssetsGroup group = getSprocketsReferenceSet().getAssetsGroup();
    // With a group, only that group's extensions are removed.
    if (group != null) return group.getFileNameWithoutSupportedExtensions(fileName);
    String result = fileName;
    // Without a group, the shortest result over all groups is used. On a tie the earlier group's
    // result stays.
    for (AssetsGroup each : AssetsGroup.values()) {
      final String stripped = each.getFileNameWithoutSupportedExtensions(fileName);
      if (stripped.length() < result.length()) result = stripped;
    }
    return result;
  }
}
