// Stand-in for the host platform's com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReferenceHelperRegistrar.
package com.intellij.psi.impl.source.resolve.reference.impl.providers;

import com.intellij.openapi.extensions.ExtensionPointName;

import java.util.List;

/** The registered file reference helpers ("psi.fileReferenceHelper"). */
public final class FileReferenceHelperRegistrar {
  private static final ExtensionPointName<FileReferenceHelper> EP_NAME = ExtensionPointName.create("com.intellij.psi.fileReferenceHelper");

  private FileReferenceHelperRegistrar() {
  }

  public static FileReferenceHelper[] getHelpers() {
    try {
      List<FileReferenceHelper> helpers = EP_NAME.getExtensionList();
      return helpers.toArray(new FileReferenceHelper[0]);
    }
    catch (IllegalStateException e) {
      return new FileReferenceHelper[0];
    }
  }
}
