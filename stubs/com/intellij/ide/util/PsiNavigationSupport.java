// Stand-in for the host platform's com.intellij.ide.util.PsiNavigationSupport.
package com.intellij.ide.util;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.pom.Navigatable;

/** Creates navigation targets for files; the stand-in host has no editor window, so navigating prints the place. */
public class PsiNavigationSupport {
  private static final PsiNavigationSupport ourInstance = new PsiNavigationSupport();

  public static PsiNavigationSupport getInstance() {
    return ourInstance;
  }

  /** A target for the file at the offset (or at its start when the offset is negative). */
  public Navigatable createNavigatable(Project project, VirtualFile file, int offset) {
    return new Navigatable() {
      @Override
      public void navigate(boolean requestFocus) {
        System.out.println("[navigate] " + file.getPath() + (offset >= 0 ? ":" + offset : ""));
      }

      @Override
      public boolean canNavigate() {
        return file.isValid();
      }

      @Override
      public boolean canNavigateToSource() {
        return canNavigate();
      }
    };
  }
}
