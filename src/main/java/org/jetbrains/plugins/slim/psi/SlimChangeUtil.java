/*
 * Parses a text snippet as Slim by building an in-memory file named "dummy." plus the Slim default
 * extension, then returns that file's first child.
 */
package org.jetbrains.plugins.slim.psi;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.slim.SlimFileType;

public class SlimChangeUtil {
  @NonNls
  private static final String DUMMY = "dummy.";

  @Nullable
  public static PsiElement createElementFromText(final String text, final Project project) {
    final String ext = SlimFileType.SLIM.getDefaultExtension();
    final String name = DUMMY + ext;
    final PsiFile dummyFile = PsiFileFactory.getInstance(project).createFileFromText(name, SlimFileType.SLIM, text);

    // Only the first top-level child is kept, and any siblings are dropped; if the text yields no
    // children the result is null.
    return dummyFile.getFirstChild();
  }
}
