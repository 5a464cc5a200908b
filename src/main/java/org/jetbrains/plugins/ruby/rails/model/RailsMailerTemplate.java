/*
 * Models a view file that belongs to a mailer. fromFile accepts a file strictly inside the views
 * root only if its parent folder name leads to a mailer file. The owning mailer and its method are
 * not stored; they are resolved again on each call through findMailerFile and
 * RailsMailer.fromFile.
 */
package org.jetbrains.plugins.ruby.rails.model;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;

public class RailsMailerTemplate extends RailsFileItem implements RailsBaseView {
  RailsMailerTemplate(@NotNull VirtualFile viewFile, Module module) {
    super(viewFile, module);
  }

  @Nullable
  public static RailsMailerTemplate fromFile(PsiFile psiFile) {
    RailsApp app = RailsApp.fromPsiElement(psiFile);
    if (app == null) {
      return null;
    }

    final VirtualFile vFile = RubyPsiUtil.getVirtualFileFromElement(psiFile);
    final VirtualFile viewsRoot = app.getViewsRoot();
    // The strict ancestor check excludes the views root itself, which also makes the getParent
    // call in findMailerFile non-null.
    if (vFile == null || viewsRoot == null || !VfsUtilCore.isAncestor(viewsRoot, vFile, true)) {
      return null;
    }

    if (findMailerFile(app, vFile) != null) {
      return new RailsMailerTemplate(vFile, app.getModule());
    }

    return null;
  }

  @Nullable
  private static VirtualFile findMailerFile(RailsApp app, VirtualFile templateFile) {
    // The name of the template's folder is taken as the mailer file's base name.
    final String mailerName = templateFile.getParent().getName();
    final VirtualFile mailersRoot = app.getMailersRoot();
    if (mailersRoot != null) {
      // The mailers root is searched first, and its match wins without any name test.
      final VirtualFile child = mailersRoot.findChild(mailerName + ".rb");
      if (child != null) {
        return child;
      }
    }

    // The fallback to the models root applies only to folder names ending in _mailer.
    if (!mailerName.endsWith("_mailer")) {
      return null;
    }

    final VirtualFile modelsRoot = app.getModelsRoot();
    if (modelsRoot != null) {
      return modelsRoot.findChild(mailerName + ".rb");
    }

    return null;
  }

  @Override
  public RailsMailer getViewOwner() {
    // This may return null when no mailer file is found, since fromFile rejects a null file.
    return RailsMailer.fromFile(getModule(), findMailerFile(getApp(), getFile()));
  }

  @Override
  public RMethod getMethod() {
    final RailsMailer mailer = getViewOwner();
    // The method is found by this item's getName(), and the result is null when there is no owner
    // or no method with that name.
    return mailer == null ? null : mailer.getRClass().findMethodByName(getName());
  }
}
