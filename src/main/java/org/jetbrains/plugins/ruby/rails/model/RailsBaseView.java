/*
 * Read-only view of a Rails view template: its app, an optional owner, PSI and method, its file
 * and name, and flags telling whether it is an RJS, Builder or JBuilder template.
 */
package org.jetbrains.plugins.ruby.rails.model;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;

public interface RailsBaseView {

  @NotNull
  RailsApp getApp();

  @Nullable
  RailsViewOwner getViewOwner();

  @Nullable
  PsiFile getPsiFile();

  @Nullable
  RMethod getMethod();

  boolean isRJS();

  boolean isBuilder();

  boolean isJBuilder();

  @NotNull
  VirtualFile getFile();

  String getName();
}
