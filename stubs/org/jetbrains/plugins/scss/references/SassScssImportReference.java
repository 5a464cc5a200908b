// Stand-in for the Sass/SCSS plug-in: org.jetbrains.plugins.scss.references.SassScssImportReference.
package org.jetbrains.plugins.scss.references;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReference;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReferenceSet;

import java.util.ArrayList;
import java.util.Collection;

/**
 * One segment of an @import path. The last one also finds the file under its name with a stylesheet
 * extension added, and a partial: the same name with a leading underscore.
 */
public class SassScssImportReference extends FileReference {
  private static final String[] EXTENSIONS = {"scss", "sass", "css"};

  public SassScssImportReference(FileReferenceSet fileReferenceSet, TextRange range, int index, String text) {
    super(fileReferenceSet, range, index, text);
  }

  @Override
  protected ResolveResult[] innerResolve(boolean caseSensitive, PsiFile containingFile) {
    return innerResolveWithNameVariants(caseSensitive, getCanonicalText()).toArray(ResolveResult.EMPTY_ARRAY);
  }

  /** The name as written; else, for the last segment, the name with each extension and as a partial. */
  protected Collection<ResolveResult> innerResolveWithNameVariants(boolean caseSensitive, String referenceText) {
    Collection<ResolveResult> result = new ArrayList<>(innerResolve(caseSensitive, referenceText));
    if (!result.isEmpty() || !isLast()) return result;
    String name = dismissExtensionIfNeeded(referenceText);
    for (String extension : EXTENSIONS) {
      String fileName = withExtensions(name, extension);
      result.addAll(innerResolve(caseSensitive, fileName));
      if (partialSupported(fileName)) {
        for (ResolveResult partial : innerResolve(caseSensitive, partialName(fileName))) {
          if (partialSupported(partial.getElement())) result.add(partial);
        }
      }
    }
    return result;
  }

  /** Whether the resolved file may be used as a partial. */
  protected boolean partialSupported(PsiElement psiElement) {
    return psiElement instanceof PsiFile;
  }

  /** Whether a file of this name may be a partial: a Sass or SCSS file. */
  protected boolean partialSupported(String path) {
    return endsWithExtensions(path, "scss") || endsWithExtensions(path, "sass");
  }

  /** The path without its stylesheet extension, when it has one. */
  protected String dismissExtensionIfNeeded(String path) {
    for (String extension : EXTENSIONS) {
      if (endsWithExtensions(path, extension)) return withoutExtension(path);
    }
    return path;
  }

  private static String partialName(String path) {
    int slash = path.lastIndexOf('/');
    return path.substring(0, slash + 1) + "_" + path.substring(slash + 1);
  }

  /** Whether the path ends with the extensions in order, as in "a.css.scss" for ("css", "scss"). */
  protected static boolean endsWithExtensions(String path, String... extensions) {
    return path.endsWith(withExtensions("", extensions));
  }

  protected static String withExtensions(String path, String... extensions) {
    StringBuilder result = new StringBuilder(path);
    for (String extension : extensions) result.append('.').append(extension);
    return result.toString();
  }

  protected static String withoutExtension(String path) {
    int dot = path.lastIndexOf('.');
    return dot <= path.lastIndexOf('/') ? path : path.substring(0, dot);
  }
}
