package org.jetbrains.plugins.ruby.ruby.sdk;

import com.intellij.openapi.projectRoots.Sdk;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The file system conventions of the machine an SDK's interpreter runs on, which may be another
 * machine than the IDE's.
 */
public interface RubySdkSystemAccessor {
  @NotNull
  String createPath(@NotNull String folder, @NotNull String name);

  /** Separator between the entries of a path list. */
  @NotNull
  String getPathSeparator();

  boolean isWindows();

  boolean isMac();

  @NotNull
  String toSystemDependentName(@NonNls @NotNull String aFileName);

  /**
   * The separator inside one path, unlike getPathSeparator, which splits path lists.
   */
  char getFileSeparator();

  /**
   * Null for a null SDK or for one without Ruby additional data.
   */
  @Contract("null -> null")
  @Nullable
  static RubySdkSystemAccessor from(@Nullable final Sdk sdk) {
    final RubySdkAdditionalData data = RubySdkAdditionalData.from(sdk);
    return data == null ? null : data.getSdkSystemAccessor();
  }

  /** The SDK's accessor, or the IDE machine's one when there is no Ruby SDK. */
  @NotNull
  static RubySdkSystemAccessor notNullFrom(@Nullable final Sdk sdk) {
    final RubySdkSystemAccessor accessor = from(sdk);
    // Without Ruby data, paths are built with this machine's conventions, even for an SDK whose
    // interpreter runs elsewhere.
    return accessor != null ? accessor : LocalRubySdkSystemAccessor.getInstance();
  }
}
