package org.jetbrains.plugins.ruby.ruby.refactoring.moveInner;

import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.IncorrectOperationException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.RubyFileType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modules.RModule;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;

/**
 * Moving a class or module into a file of its own: the file holds it inside the modules and
 * classes that held it before, so it keeps its qualified name.
 */
public final class RubyMoveClassModuleImpl {
  private RubyMoveClassModuleImpl() {
  }

  /**
   * The qualified name of a class or module (A::B); the plain name of any other container.
   */
  @NotNull
  public static String getClassModuleQualifiedName(@NotNull RContainer container) {
    // A class or module may have no qualified name; the plain name is used then, and "" if that is
    // null too, so the result is never null.
    String name = null;
    if (container instanceof RClass) {
      name = ((RClass)container).getQualifiedName();
    }
    else if (container instanceof RModule) {
      name = ((RModule)container).getQualifiedName();
    }
    if (name == null) {
      name = container.getName();
    }
    return name == null ? "" : name;
  }

  /**
   * The container's text inside reopened declarations of the classes and modules around it.
   */
  @NotNull
  public static String getTextInNamespaces(@NotNull RContainer container) {
    String text = container.getText();
    // Each enclosing class or module wraps the text, so the outermost ends up first. Example: C
    // inside class B inside module A gives "module A\nclass B\n<C>\nend\nend\n".
    for (PsiElement outer = PsiTreeUtil.getParentOfType(container, RClass.class, RModule.class);
         outer != null;
         outer = PsiTreeUtil.getParentOfType(outer, RClass.class, RModule.class)) {
      String keyword = outer instanceof RClass ? "class " : "module ";
      // The plain name of the outer declaration is written, not its qualified name.
      text = keyword + ((RContainer)outer).getName() + "\n" + text + "\nend";
    }
    return text + "\n";
  }

  /**
   * Creates the file at the path under the directory, with the folders on the way, and writes the
   * text into it.
   */
  @NotNull
  public static PsiFile createFile(@NotNull PsiDirectory directory, @NotNull String relativePath, @NotNull String text)
    throws IncorrectOperationException {
    // Backslashes count as separators, and empty or "." segments are skipped, so "./lib//a.rb"
    // yields folder lib and file a.rb. The last segment is the file name.
    String[] parts = relativePath.replace('\\', '/').split("/");
    PsiDirectory target = directory;
    for (int i = 0; i < parts.length - 1; i++) {
      if (parts[i].isEmpty() || parts[i].equals(".")) continue;
      PsiDirectory subdirectory = target.findSubdirectory(parts[i]);
      // Existing folders are reused; missing ones are created.
      target = subdirectory != null ? subdirectory : target.createSubdirectory(parts[i]);
    }
    PsiFile file = PsiFileFactory.getInstance(directory.getProject()).createFileFromText(parts[parts.length - 1], RubyFileType.RUBY, text);
    // The file is built in memory and then added; the element returned by add is the one in the
    // directory.
    return (PsiFile)target.add(file);
  }
}
