/*
 * Declares typed data keys for gem attributes (name, version, authors, dependency sets and others)
 * plus a module SDK, path, remote and git flags, a require-path list and a ref. Code stores and
 * looks up values by these keys. The class holds only constants, and its private constructor keeps
 * it from being instantiated.
 */
package org.jetbrains.plugins.ruby.gem;

import com.intellij.openapi.actionSystem.DataKey;
import com.intellij.openapi.projectRoots.Sdk;

import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NonNls;

public class GemsDataKeys {
  private GemsDataKeys() {}

  /**
   * These ids are kept as named constants so each string is written once, then reused when the
   * matching keys below are created.
   */
  @NonNls private static final String SDK_ATTRIBUTE = "sdk";
  @NonNls private static final String REMOTE_ATTRIBUTE = "remote";
  @NonNls private static final String FROM_PATH_ATTRIBUTE = "from_path";
  @NonNls private static final String SPEC_NAME_ATTRIBUTE = "spec_name";

  public static final DataKey<String> NAME = DataKey.create("name");
  public static final DataKey<String> VERSION = DataKey.create("version");
  public static final DataKey<String> AUTHORS = DataKey.create("authors");
  public static final DataKey<String> EMAIL = DataKey.create("email");
  public static final DataKey<String> SUMMARY = DataKey.create("summary");
  public static final DataKey<String> HOMEPAGE = DataKey.create("homepage");
  public static final DataKey<String> DESCRIPTION = DataKey.create("description");
  /**
   * Both dependency keys use the ids "add_dependency" and "add_development_dependency" rather than
   * their field names, so any lookup by raw string must use those ids.
   */
  public static final DataKey<Set<GemDependency>> DEPENDENCIES = DataKey.create("add_dependency");
  public static final DataKey<Set<GemDependency>> DEVELOPMENT_DEPENDENCIES = DataKey.create("add_development_dependency");


  public static final DataKey<Sdk> SDK = DataKey.create(SDK_ATTRIBUTE);
  public static final DataKey<Boolean> FROM_PATH = DataKey.create(FROM_PATH_ATTRIBUTE);
  public static final DataKey<Boolean> REMOTE = DataKey.create(REMOTE_ATTRIBUTE);
  public static final DataKey<List<String>> REQUIRE_PATHS = DataKey.create("require_paths");
  public static final DataKey<String> SPEC_NAME = DataKey.create(SPEC_NAME_ATTRIBUTE);

  public static final DataKey<Boolean> GIT = DataKey.create("git");
  public static final DataKey<String> REF = DataKey.create("ref");
}
