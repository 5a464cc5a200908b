/*
 * Decides whether a file in the given project should be processed. Ruby, ERB, view template and
 * YAML files are accepted by their file type alone. Any other file is accepted only when the PSI
 * layer finds the file and its view provider holds a tree in the Ruby language.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;

import org.jetbrains.plugins.ruby.erb.ERbFileType;
import org.jetbrains.plugins.ruby.rails.nameConventions.ViewsConventions;
import org.jetbrains.plugins.ruby.ruby.lang.RubyFileType;
import org.jetbrains.plugins.ruby.ruby.lang.RubyLanguage;

public class RubyProblemFileHighlightFilter implements Condition<VirtualFile> {
  private final Project myProject;

  public RubyProblemFileHighlightFilter(Project project) {
    this.myProject = project;
  }

  public boolean value(final VirtualFile virtualFile) {
    final FileType fileType = virtualFile.getFileType();
    if (fileType == RubyFileType.RUBY || fileType == ERbFileType.ERB || ViewsConventions.isTemplateFileType(fileType) ||
        fileType.getName().equals("YAML")) {
      return true;
    }
    // The result goes out through a Ref because the anonymous Runnable cannot assign a local
    // variable. It stays false when no PSI file is found.
    final Ref<Boolean> canProcessRef = new Ref<Boolean>(false);
    // PSI lookups run inside a read action, as the platform requires for reading the PSI model.
    ApplicationManager.getApplication().runReadAction(new Runnable() {
      public void run() {
        PsiFile psiFile = PsiManager.getInstance(myProject).findFile(virtualFile);
        canProcessRef.set(psiFile != null && psiFile.getViewProvider().getPsi(RubyLanguage.INSTANCE) != null);
      }
    });
    return canProcessRef.get();
  }
}
