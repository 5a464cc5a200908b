// Stand-in for the Database plug-in: com.intellij.database.Dbms.
package com.intellij.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** A database system, found by the names its drivers and adapters go by. */
public final class Dbms {
  private static final List<Dbms> ALL = new ArrayList<>();

  public static final Dbms UNKNOWN = new Dbms("UNKNOWN", -1);
  public static final Dbms MYSQL = new Dbms("MYSQL", 3306, "mysql", "mysql2", "makara_mysql2", "trilogy");
  public static final Dbms POSTGRES = new Dbms("POSTGRES", 5432, "postgresql", "postgres", "postgis", "makara_postgresql");
  public static final Dbms SQLITE = new Dbms("SQLITE", -1, "sqlite", "sqlite3");
  public static final Dbms ORACLE = new Dbms("ORACLE", 1521, "oracle", "oracle_enhanced");
  public static final Dbms MSSQL = new Dbms("MSSQL", 1433, "sqlserver", "mssql");
  public static final Dbms DB2 = new Dbms("DB2", 50000, "db2", "ibm_db");
  public static final Dbms H2 = new Dbms("H2", 9092, "h2");
  public static final Dbms DERBY = new Dbms("DERBY", 1527, "derby");
  public static final Dbms HSQLDB = new Dbms("HSQLDB", 9001, "hsqldb");

  private final String myName;
  private final int myDefaultPort;
  private final String[] myAliases;

  private Dbms(String name, int defaultPort, String... aliases) {
    myName = name;
    myDefaultPort = defaultPort;
    myAliases = aliases;
    ALL.add(this);
  }

  public String getName() {
    return myName;
  }

  /** The port its servers listen on by default, or -1 for a file database. */
  public int getDefaultPort() {
    return myDefaultPort;
  }

  /** The system an adapter or driver name stands for, ignoring case; UNKNOWN when none does. */
  public static Dbms fromString(String name) {
    if (name == null) return UNKNOWN;
    String key = name.trim().toLowerCase(Locale.ROOT);
    for (Dbms dbms : ALL) {
      if (dbms.myName.toLowerCase(Locale.ROOT).equals(key)) return dbms;
      for (String alias : dbms.myAliases) {
        if (alias.equals(key)) return dbms;
      }
    }
    return UNKNOWN;
  }

  @Override
  public String toString() {
    return myName;
  }
}
