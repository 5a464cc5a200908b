// Stand-in for the Database plug-in: com.intellij.database.autoconfig.DataSourceConfigUtil.
package com.intellij.database.autoconfig;

public class DataSourceConfigUtil {
}
