// Stand-in for the Database plug-in: com.intellij.database.util.DasUtil.
package com.intellij.database.util;

import com.intellij.database.model.DasTable;
import com.intellij.database.psi.DbDataSource;
import com.intellij.util.containers.JBIterable;

/** Reads a data source's model. */
public class DasUtil {
  /** The tables among the data source's children. */
  public static JBIterable<DasTable> getTables(DbDataSource dataSource) {
    return JBIterable.of(dataSource.getChildren()).filter(DasTable.class);
  }
}
