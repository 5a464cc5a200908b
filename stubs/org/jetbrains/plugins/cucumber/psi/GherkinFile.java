// Stand-in for the Gherkin plug-in: org.jetbrains.plugins.cucumber.psi.GherkinFile.
package org.jetbrains.plugins.cucumber.psi;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;

/** A .feature file: its features and the language its keywords are written in. */
public interface GherkinFile extends PsiFile, GherkinPsiElement {
  GherkinFeature[] getFeatures();

  String getLocaleLanguage();

  String getName();

  VirtualFile getVirtualFile();
}
