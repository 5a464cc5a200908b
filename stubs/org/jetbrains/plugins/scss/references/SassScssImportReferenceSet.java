// Stand-in for the Sass/SCSS plug-in: org.jetbrains.plugins.scss.references.SassScssImportReferenceSet.
package org.jetbrains.plugins.scss.references;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReference;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReferenceSet;
import org.jetbrains.plugins.sass.extensions.SassExtension;

import java.util.Collection;

/** The path of an @import: segments resolved to folders, the last one to a stylesheet or a partial ("_name"). */
public class SassScssImportReferenceSet extends FileReferenceSet {
  private final FileType[] mySuitableFileTypes;

  public SassScssImportReferenceSet(PsiElement element, String referenceText, TextRange textRange, FileType... suitableFileTypes) {
    super(referenceText, element, textRange.getStartOffset(), null, true);
    mySuitableFileTypes = suitableFileTypes;
  }

  @Override
  public FileReference createFileReference(TextRange range, int index, String text) {
    return new SassScssImportReference(this, range, index, text);
  }

  /** The file's folder, then the stylesheet roots of the Sass extensions available in its module (Compass's, a gem's). */
  @Override
  public Collection<PsiFileSystemItem> computeDefaultContexts() {
    Collection<PsiFileSystemItem> result = super.computeDefaultContexts();
    Module module = ModuleUtilCore.findModuleForPsiElement(getElement());
    if (module == null) return result;
    for (VirtualFile root : SassExtension.getStylesheetsRootsInModule(module)) {
      PsiDirectory directory = getElement().getManager().findDirectory(root);
      if (directory != null) result.add(directory);
    }
    return result;
  }
}
