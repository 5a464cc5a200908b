/*
 * Resolves Sass/SCSS import paths and adds the Ruby module's explicit load paths as extra roots
 * for lookup. Each path segment becomes a custom import reference. That reference accepts
 * stylesheet partials and handles double extensions such as "css.scss". Unresolved imports are
 * retried with extension variants when the importing file has such a double extension. It also
 * builds the underscore-prefixed file name offered when a missing import target is created.
 */
package org.jetbrains.plugins.ruby.sass.codeInsight.references;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.css.StylesheetFile;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReference;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReferenceHelper;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReferenceSet;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.v2.LoadPathUtil;
import org.jetbrains.plugins.scss.references.SassScssImportReference;
import org.jetbrains.plugins.scss.references.SassScssImportReferenceSet;

public class RubySassScssImportReferenceSet extends SassScssImportReferenceSet {
  public RubySassScssImportReferenceSet(@NotNull PsiElement element, @NotNull String referenceText, @NotNull TextRange textRange, final @Nullable FileType... suitableFileTypes) {
    super(element, referenceText, textRange, suitableFileTypes);
  }

  @Override
  public @NotNull FileReference createFileReference(TextRange range, int index, String text) {
    // Every segment of the import path gets the Ruby-specific reference below, not the base Sass
    // one.
    return new RubySassScssImportReference(this, range, index, text);
  }

  @Override
  public @NotNull Collection<PsiFileSystemItem> computeDefaultContexts() {
    // The default contexts from the superclass come first, and the load-path directories are
    // appended after them, so default roots are listed before load paths.
    final Collection<PsiFileSystemItem> result = super.computeDefaultContexts();
    final Collection<VirtualFile> loadPaths = new ArrayList<>();

    LoadPathUtil.appendExplicitLoadPath(loadPaths, ModuleUtilCore.findModuleForPsiElement(getElement()));

    // mapNotNull drops load-path entries that have no PSI file system item.
    result.addAll(ContainerUtil.mapNotNull(loadPaths, file -> FileReferenceHelper.getPsiFileSystemItem(getElement().getManager(), file)));
    return result;
  }

  private static class RubySassScssImportReference extends SassScssImportReference {

    RubySassScssImportReference(@NotNull FileReferenceSet fileReferenceSet, TextRange range, int index, String text) {
      super(fileReferenceSet, range, index, text);
    }

    @Override
    protected boolean partialSupported(PsiElement psiElement) {
      // Any stylesheet file may act as a partial, not only Sass or SCSS files.
      return psiElement instanceof StylesheetFile;
    }

    @Override
    protected boolean partialSupported(@NotNull String path) {
      return endsWithExtensions(path, "scss") ||
             endsWithExtensions(path, "sass") ||
             endsWithExtensions(path, "css");
    }

    @Override
    protected @NotNull String dismissExtensionIfNeeded(@NotNull String path) {
      // A double extension is stripped twice, so "foo.css.scss" becomes "foo" rather than
      // "foo.css".
      if (endsWithExtensions(path, "css", "sass") ||
          endsWithExtensions(path, "css", "scss")) {
        return withoutExtension(withoutExtension(path));
      }
      return super.dismissExtensionIfNeeded(path);
    }

    @Override
    public @NotNull String getFileNameToCreate() {
      String result = getCanonicalText();

      // Only the final segment names a file; earlier segments are directories and are returned
      // unchanged.
      if (!isLast()) {
        return result;
      }

      // When the last segment has no stylesheet extension, it borrows the importing file's
      // extension after "css". For example, "main" imported from "app.scss" becomes
      // "main.css.scss".
      if (!(endsWithExtensions(result, "scss") ||
            endsWithExtensions(result, "sass") ||
            endsWithExtensions(result, "css"))) {
        final VirtualFile virtualFile = getElement().getContainingFile().getVirtualFile();
        // Without a virtual file, as with an in-memory file, no extension is added.
        if (virtualFile != null) {
          final String originalExtension = virtualFile.getExtension();
          result = result + String.format(".%s.%s", "css", originalExtension);
        }
      }

      // Sass partials are prefixed with an underscore
      if ((endsWithExtensions(result, "scss") || endsWithExtensions(result, "sass")) && !result.startsWith("_")) {
        // Continuing the example, "main.css.scss" is created as "_main.css.scss". A name that
        // already starts with an underscore, or ends in css, goes to the superclass instead.
        return "_" + result;
      }
      return super.getFileNameToCreate();
    }

    @Override
    protected Collection<ResolveResult> innerResolveWithNameVariants(boolean caseSensitive, @NotNull String referenceText) {
      Collection<ResolveResult> result = super.innerResolveWithNameVariants(caseSensitive, referenceText);

      String filename = getElement().getContainingFile().getName();

      // The fallback applies only if normal resolution found nothing and the importing file itself
      // has a "css.sass" or "css.scss" name.
      if (result.isEmpty() && (endsWithExtensions(filename, "css", "sass") ||
                               endsWithExtensions(filename, "css", "scss"))) {
        // The css variant is tried first, and the four other variants run only if it also fails.
        // Results from all four are collected together, not just the first match.
        result.addAll(innerResolve(caseSensitive, withExtensions(referenceText, "css")));
        if (result.isEmpty()) {
          result.addAll(innerResolve(caseSensitive, withExtensions(referenceText, "scss")));
          result.addAll(innerResolve(caseSensitive, withExtensions(referenceText, "sass")));
          result.addAll(innerResolve(caseSensitive, withExtensions(referenceText, "css", "sass")));
          result.addAll(innerResolve(caseSensitive, withExtensions(referenceText, "css", "scss")));
        }
      }

      return result;
    }
  }
}
