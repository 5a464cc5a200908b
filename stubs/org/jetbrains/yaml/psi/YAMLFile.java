// Stand-in for the YAML plug-in: org.jetbrains.yaml.psi.YAMLFile.
package org.jetbrains.yaml.psi;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;

import java.util.List;

/** A YAML file: the documents it holds, in order. */
public interface YAMLFile extends PsiFile, YAMLPsiElement {
  List<YAMLDocument> getDocuments();

  String getName();

  VirtualFile getVirtualFile();
}
