// Stand-in for the Database plug-in: com.intellij.database.Dbms.
package com.intellij.database;

public class Dbms {
}
