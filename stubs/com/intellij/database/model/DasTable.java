// Stand-in for the Database plug-in: com.intellij.database.model.DasTable.
package com.intellij.database.model;

/** A table of a database model. */
public interface DasTable {
  String getName();
}
