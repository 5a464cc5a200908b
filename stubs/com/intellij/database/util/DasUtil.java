// Stand-in for the Database plug-in: com.intellij.database.util.DasUtil.
package com.intellij.database.util;

public class DasUtil {
}
