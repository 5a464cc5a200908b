// Stand-in for the host platform's com.intellij.codeInsight.template.impl.DefaultLiveTemplatesProvider.
package com.intellij.codeInsight.template.impl;

import com.intellij.openapi.extensions.ExtensionPointName;

/** Names the resource files (without ".xml") that hold a plug-in's live templates. */
public interface DefaultLiveTemplatesProvider {
  ExtensionPointName<DefaultLiveTemplatesProvider> EP_NAME = ExtensionPointName.create("com.intellij.defaultLiveTemplatesProvider");

  String[] getDefaultLiveTemplateFiles();

  String[] getHiddenLiveTemplateFiles();
}
