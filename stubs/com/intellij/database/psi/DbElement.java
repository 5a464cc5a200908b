// Stand-in for the Database plug-in: com.intellij.database.psi.DbElement.
package com.intellij.database.psi;

public class DbElement {
}
