// Stand-in for the Database plug-in: com.intellij.database.psi.DbElement.
package com.intellij.database.psi;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;

/** An element of a database's tree: a data source, a table, a column. */
public interface DbElement extends PsiElement {
  String getName();

  Project getProject();

  /** The file that shows the element, or null. */
  VirtualFile getVirtualFile();
}
