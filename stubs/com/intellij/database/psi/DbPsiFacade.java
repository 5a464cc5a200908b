// Stand-in for the Database plug-in: com.intellij.database.psi.DbPsiFacade.
package com.intellij.database.psi;

public class DbPsiFacade {
}
