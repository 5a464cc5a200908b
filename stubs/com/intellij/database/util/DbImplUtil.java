// Stand-in for the Database plug-in: com.intellij.database.util.DbImplUtil.
package com.intellij.database.util;

public class DbImplUtil {
}
