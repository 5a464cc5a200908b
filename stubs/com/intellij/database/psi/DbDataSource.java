// Stand-in for the Database plug-in: com.intellij.database.psi.DbDataSource.
package com.intellij.database.psi;

/** A data source: a database connection and what it holds. */
public interface DbDataSource extends DbElement {
}
