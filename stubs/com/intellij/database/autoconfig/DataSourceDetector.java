// Stand-in for the Database plug-in: com.intellij.database.autoconfig.DataSourceDetector.
package com.intellij.database.autoconfig;

public class DataSourceDetector {
}
