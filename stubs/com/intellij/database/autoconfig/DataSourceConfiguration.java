// Stand-in for the Database plug-in: com.intellij.database.autoconfig.DataSourceConfiguration.
package com.intellij.database.autoconfig;

import com.intellij.openapi.vfs.VirtualFile;

/** The connection settings that a project's configuration gives for a data source. */
public interface DataSourceConfiguration {
  String getDatabase();

  String getHost();

  String getPort();

  String getUserName();

  String getPassword();

  /** The folder that relative database paths (such as SQLite files) are read from. */
  VirtualFile getApplicationRoot();
}
