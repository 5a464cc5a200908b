// Stand-in for the Java plug-in's com.intellij.psi.impl.compiled.ClsFileImpl: the file of a compiled JDK class.
package com.intellij.psi.impl.compiled;

import com.intellij.openapi.fileTypes.PlainTextLanguage;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiManager;
import com.intellij.psi.SingleRootFileViewProvider;
import com.intellij.psi.impl.source.PsiFileImpl;
import com.intellij.psi.tree.IElementType;
import com.intellij.testFramework.LightVirtualFile;

/** A class file of the JDK, in memory: its text is what the Java support shows of it (its package and declaration). */
public class ClsFileImpl extends PsiFileImpl {
  /**
   * Plain text in this stub; the platform's class files are in the Java language.
   */
  private static final IElementType CLASS_FILE = new IElementType("CLASS_FILE", PlainTextLanguage.INSTANCE);

  ClsFileImpl(Project project, String name, String text) {
    super(CLASS_FILE, CLASS_FILE, new SingleRootFileViewProvider(PsiManager.getInstance(project), new LightVirtualFile(name, PlainTextLanguage.INSTANCE, text),
                                                                 true, PlainTextLanguage.INSTANCE));
  }
}
