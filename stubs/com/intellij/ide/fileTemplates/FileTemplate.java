// Stand-in for the host platform's com.intellij.ide.fileTemplates.FileTemplate.
package com.intellij.ide.fileTemplates;

/** A template of a new file: its name, the extension of the files it makes, and its text with ${NAME}-like variables. */
public interface FileTemplate {
  String ATTRIBUTE_NAME = "NAME";
  String ATTRIBUTE_PACKAGE_NAME = "PACKAGE_NAME";

  String getName();

  String getExtension();

  String getText();

  default String getDescription() {
    return "";
  }

  default boolean isLiveTemplateEnabled() {
    return false;
  }

  default boolean isReformatCode() {
    return false;
  }
}
