// Stand-in for the Database plug-in: com.intellij.database.autoconfig.DataSourceConfigUtil.
package com.intellij.database.autoconfig;

import com.intellij.database.Dbms;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;

/** Makes data sources from connection settings. */
public final class DataSourceConfigUtil {
  private DataSourceConfigUtil() {
  }

  /** Adds to the builder a data source with the JDBC URL that the settings give for the system. */
  public static void buildDataSource(Dbms dbms, String name, String comment, PsiFile file,
                                     DataSourceConfiguration configuration, DataSourceDetector.Builder builder) {
    String url = jdbcUrl(dbms, configuration);
    if (url == null) return;
    builder.add(new DataSourceDetector.DataSourceInfo(name, comment, dbms, url, configuration.getUserName(),
                                                      configuration.getPassword(), file));
  }

  /** The JDBC URL for the settings, or null when the system is unknown or no database is named. */
  public static String jdbcUrl(Dbms dbms, DataSourceConfiguration configuration) {
    String database = configuration.getDatabase();
    String host = configuration.getHost() == null || configuration.getHost().isEmpty() ? "localhost" : configuration.getHost();
    String port = configuration.getPort() == null || configuration.getPort().isEmpty()
                  ? String.valueOf(dbms.getDefaultPort()) : configuration.getPort();
    if (dbms == Dbms.SQLITE) {
      if (database == null) return null;
      // A relative path is relative to the application root, as the application itself reads it.
      VirtualFile root = configuration.getApplicationRoot();
      boolean absolute = database.startsWith("/") || database.equals(":memory:") || root == null;
      return "jdbc:sqlite:" + (absolute ? database : root.getPath() + "/" + database);
    }
    if (database == null && dbms != Dbms.MYSQL && dbms != Dbms.POSTGRES) return null;
    String db = database == null ? "" : database;
    if (dbms == Dbms.MYSQL) return "jdbc:mysql://" + host + ":" + port + "/" + db;
    if (dbms == Dbms.POSTGRES) return "jdbc:postgresql://" + host + ":" + port + "/" + db;
    if (dbms == Dbms.ORACLE) return "jdbc:oracle:thin:@" + host + ":" + port + ":" + db;
    if (dbms == Dbms.MSSQL) return "jdbc:sqlserver://" + host + ":" + port + ";databaseName=" + db;
    if (dbms == Dbms.DB2) return "jdbc:db2://" + host + ":" + port + "/" + db;
    if (dbms == Dbms.H2) return "jdbc:h2:tcp://" + host + ":" + port + "/" + db;
    if (dbms == Dbms.DERBY) return "jdbc:derby://" + host + ":" + port + "/" + db;
    if (dbms == Dbms.HSQLDB) return "jdbc:hsqldb:hsql://" + host + ":" + port + "/" + db;
    return null;
  }
}
