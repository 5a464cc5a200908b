// Stand-in for the Database plug-in: com.intellij.database.autoconfig.DataSourceConfiguration.
package com.intellij.database.autoconfig;

public interface DataSourceConfiguration {
}
