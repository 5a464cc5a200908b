// Stand-in for the Database plug-in: com.intellij.database.util.DbImplUtil.
package com.intellij.database.util;

import com.intellij.database.model.DasTable;
import com.intellij.database.psi.DbDataSource;
import com.intellij.database.psi.DbElement;
import com.intellij.psi.PsiElement;

/** Finds the PSI of a data source's model objects. */
public class DbImplUtil {
  /** The element of the data source that stands for the table: the table itself or the child of its name; null when none. */
  public static DbElement findElement(DbDataSource dataSource, DasTable table) {
    if (table instanceof DbElement element) return element;
    for (PsiElement child : dataSource.getChildren()) {
      if (child instanceof DbElement element && table.getName().equals(element.getName())) return element;
    }
    return null;
  }
}
