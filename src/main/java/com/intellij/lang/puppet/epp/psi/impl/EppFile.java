/*
 * Root node of a parsed EPP template, tied to the EPP language and file type; toString puts
 * "EppFile:" before the file name.
 */
package com.intellij.lang.puppet.epp.psi.impl;

import com.intellij.extapi.psi.PsiFileBase;
import com.intellij.lang.puppet.epp.EppFileType;
import com.intellij.lang.puppet.epp.EppLanguage;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.psi.FileViewProvider;

import org.jetbrains.annotations.NotNull;

/**
 * The Puppet tree of an EPP template.
 */
public class EppFile extends PsiFileBase {
  public EppFile(@NotNull FileViewProvider viewProvider) {
    // PsiFileBase uses this language to choose the parser definition for the view provider's text.
    super(viewProvider, EppLanguage.INSTANCE);
  }

  @NotNull
  @Override
  public FileType getFileType() {
    return EppFileType.INSTANCE;
  }

  @Override
  public String toString() {
    return "EppFile:" + getName();
  }
}
