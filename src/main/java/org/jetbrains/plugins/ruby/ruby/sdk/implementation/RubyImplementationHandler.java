package org.jetbrains.plugins.ruby.ruby.sdk.implementation;

import com.intellij.openapi.projectRoots.Sdk;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.sdk.RbConfig;

/**
 * Where an interpreter keeps its library and its default gems, as its RbConfig tells (paths on the
 * interpreter's machine).
 */
public class RubyImplementationHandler {
  /** The RbConfig folders that make up the interpreter's load path, in Ruby's order. */
  private static final List<String> LOAD_PATH_KEYS =
    Arrays.asList("sitelibdir", "sitearchdir", "vendorlibdir", "vendorarchdir", "rubylibdir", "archdir");

  @NotNull private final RbConfig myRbConfig;

  public RubyImplementationHandler(@NotNull final RbConfig rbConfig) {
    myRbConfig = rbConfig;
  }

  @NotNull
  public static RubyImplementationHandler notNullFrom(@NotNull final Sdk sdk) {
    // RbConfig.notNullFrom is non-null, so every SDK gets a handler, even one without RbConfig.
    return new RubyImplementationHandler(RbConfig.notNullFrom(sdk));
  }

  @NotNull
  public List<String> getLoadPath() {
    // Copied into a new list so callers may change it.
    return new ArrayList<>(myRbConfig.get(LOAD_PATH_KEYS));
  }

  /** The gems folder that comes with the interpreter: rubylibprefix/gems/ruby_version. */
  @NotNull
  public String getDefaultGemBoxPath() {
    final String prefix = myRbConfig.getRubyLibPrefix();
    final String version = myRbConfig.getRubyVersion();
    // Always joined with "/". Prefix "/usr/lib/ruby" and version "2.7.0" give
    // "/usr/lib/ruby/gems/2.7.0". A missing part is left empty, so with neither the result is
    // "/gems/".
    return (prefix != null ? prefix : "") + "/gems/" + (version != null ? version : "");
  }
}
