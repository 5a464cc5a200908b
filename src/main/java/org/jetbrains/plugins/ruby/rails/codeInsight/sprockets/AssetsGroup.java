/*
 * Classifies Sprockets assets into stylesheet, javascript and image groups. Each group carries its
 * name, the directory names it is looked up under, the file extensions it accepts and whether
 * references must spell out an extension. Lookup by name goes through fromString, and extension
 * checks and stripping compare against the group's extension list.
 */
package org.jetbrains.plugins.ruby.rails.codeInsight.sprockets;

import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.ArrayUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public enum AssetsGroup {

  /**
   * Stylesheets are looked up under three directory names rather than only their own name. Images
   * are the only group that requires an explicit extension.
   */
  STYLESHEETS("stylesheets", false, new String[]{"stylesheets", "scss", "sass"}, "css", "sass", "scss", "less"),
  JAVASCRIPTS("javascripts", false, "js", "coffee"),
  IMAGES("images", true, "jpg", "jpeg", "png", "gif", "bmp");

  @NotNull
  private final String myPresentableName;
  @NotNull
  private final String myName;
  private final boolean myRequiresExtension;
  @NotNull
  private final String[] mySupportedFileTypes;
  @NotNull
  private final String[] myDirectoryNames;

  AssetsGroup(@NotNull String name, boolean requiresExtension, @NotNull String... supportedFileTypes) {
    // A group with one directory uses its own name as that directory name.
    this(name, requiresExtension, new String[]{name}, supportedFileTypes);
  }

  AssetsGroup(@NotNull String name, boolean requiresExtension, @NotNull String[] directoryNames,
              @NotNull String... supportedFileTypes) {
    myRequiresExtension = requiresExtension;
    mySupportedFileTypes = supportedFileTypes;
    myPresentableName = StringUtil.capitalize(name);
    myName = name;
    myDirectoryNames = directoryNames;
  }

  @Nullable
  public static AssetsGroup fromString(@NotNull String type) {
    for (AssetsGroup group : values()) {
      if (group.getName().equals(type)) {
        return group;
      }
    }
    return null;
  }

  @NotNull
  public String getFileNameWithoutSupportedExtensions(final String fileName) {
    String fileNameWithoutExtension = fileName;

    int i;
    // Strips trailing extensions for as long as each one is supported. For STYLESHEETS,
    // "app.css.scss" loses "scss" and then "css", giving "app", while "app.min.css" stops at
    // "app.min" because "min" is not listed.
    while ((i = fileNameWithoutExtension.lastIndexOf('.')) > -1 && ArrayUtil.contains(fileNameWithoutExtension.substring(i + 1), mySupportedFileTypes)) {
      fileNameWithoutExtension = fileNameWithoutExtension.substring(0, i);
    }

    return fileNameWithoutExtension;
  }

  public boolean isExtensionSupported(final @Nullable String extension) {
    return ArrayUtil.contains(extension, mySupportedFileTypes);
  }

  @NotNull
  public String getPresentableName() {
    return myPresentableName;
  }

  @NotNull
  public String[] getDirectoryNames() {
    return myDirectoryNames;
  }

  @NotNull
  public String getName() {
    return myName;
  }

  public boolean requiresExtension() {
    return myRequiresExtension;
  }

  @NotNull
  public String[] getSupportedFileTypes() {
    return mySupportedFileTypes;
  }
}
