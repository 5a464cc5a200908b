/*
 * Presents one database.yml section, held as a raw map, as a DataSourceConfiguration. Each
 * connection getter reads a fixed key through getOption, and the application root is taken from
 * the module's Rails facet.
 */
package com.intellij.database.rails;

import com.intellij.database.autoconfig.DataSourceConfiguration;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.facet.RailsFacetUtil;

public class YAMLDataSourceConfiguration implements DataSourceConfiguration {
  private final Module myModule;
  private final Map myMap;

  public YAMLDataSourceConfiguration(@NotNull Module module, Map map) {
    myModule = module;
    myMap = map;
  }

  public @Nullable String getDatabase() {
    return getOption("database");
  }

  public @Nullable String getHost() {
    return getOption("host");
  }

  public @Nullable String getPort() {
    return getOption("port");
  }

  public @Nullable String getUserName() {
    return getOption("username");
  }

  public @Nullable String getPassword() {
    return getOption("password");
  }

  public @Nullable String getOption(String name) {
    // Values go through toString, so a YAML integer port 5432 comes back as "5432". A missing key
    // gives null.
    Object value = myMap.get(name);
    return value == null ? null : value.toString();
  }

  @Override
  public @Nullable VirtualFile getApplicationRoot() {
    // The root is looked up from the module on every call rather than stored.
    return RailsFacetUtil.getRailsAppHomeDir(myModule);
  }
}
