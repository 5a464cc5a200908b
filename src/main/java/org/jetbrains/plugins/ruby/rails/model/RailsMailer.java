/*
 * Models a Rails mailer class and maps between mailer files, their classes and their view folders.
 * The fromClass and fromFile factories first apply cheap path and name tests, then require the
 * class to sit at a path matching its qualified name under the models or mailers root.
 * fromViewsFolder runs the mapping in reverse, turning a views folder URL into a mailer file URL
 * and passing it back through fromFile. Lookups that cannot resolve a root, file or relative path
 * return null.
 */
package org.jetbrains.plugins.ruby.rails.model;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.util.ObjectUtils;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.codeInsight.RailsSymbolProvider;
import org.jetbrains.plugins.ruby.rails.facet.RailsFacetUtil;
import org.jetbrains.plugins.ruby.rails.facet.configuration.StandardRailsPaths;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.util.SymbolHierarchy;
import org.jetbrains.plugins.ruby.ruby.lang.RubyFileType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.holders.utils.RContainerUtil;
import org.jetbrains.plugins.ruby.utils.NamingConventions;
import org.jetbrains.plugins.ruby.utils.VirtualFileUtil;

public class RailsMailer extends RailsViewOwner {
  protected RailsMailer(@NotNull Module module, @NotNull RClass aClass) {
    super(module, aClass);
  }

  @Override
  @Nullable
  public VirtualFile getViewsFolder() {
    String url = getViewsFolderUrl();
    // A null URL skips the lookup, and a URL that resolves to a plain file is rejected on the next
    // line.
    VirtualFile file = ObjectUtils.doIfNotNull(url, VirtualFileManager.getInstance()::findFileByUrl);
    return file != null && file.isDirectory() ? file : null;
  }

  @Override
  public boolean isAbstract() {
    // Only the ActionMailer base class itself counts as abstract; its subclasses do not.
    return getRClass().getFQNWithNesting().equals(RailsSymbolProvider.ACTION_MAILER_BASE_FQN);
  }

  @Nullable
  public static RailsMailer fromClass(@Nullable RClass rClass) {
    if (rClass == null) {
      return null;
    }

    final RailsApp app = RailsApp.fromPsiElement(rClass);

    if (app == null) {
      return null;
    }

    // A class whose file has no virtual file gets false here, because the helper accepts null.
    final boolean rails3Mailer = isRails3MailerFast(rClass.getContainingFile().getVirtualFile());

    if (!isMailerClass(app, rClass, rails3Mailer)) {
      return null;
    }

    return new RailsMailer(app.getModule(), rClass);
  }

  @Nullable
  public static RailsMailer fromFile(Module module, @Nullable final VirtualFile mailerFile) {
    final boolean rails3Mailer = isRails3MailerFast(mailerFile);
    // The null check must come before isRails2MailerFast, which dereferences the file.
    if (mailerFile == null || !(isRails2MailerFast(mailerFile) || rails3Mailer)) {
      return null;
    }

    final RailsApp app = RailsApp.fromModule(module);
    if (app == null) {
      return null;
    }

    final PsiFile psiFile = PsiManager.getInstance(module.getProject()).findFile(mailerFile);
    if (psiFile instanceof RFile) {
      // The first top-level class that passes isMailerClass wins, and later classes in the file
      // are ignored.
      final List<RClass> classes = RContainerUtil.getTopLevelClasses((RFile) psiFile);
      for (RClass rClass : classes) {
        if (isMailerClass(app, rClass, rails3Mailer)) {
          return new RailsMailer(module, rClass);
        }
      }
    }

    return null;
  }

  @Nullable
  public static RailsMailer fromViewsFolder(Module module, String viewsFolderUrl) {
    final RailsApp app = RailsApp.fromModule(module);
    if (app == null || viewsFolderUrl == null) {
      return null;
    }
    String url = getMailerByViewsFolderUrl(viewsFolderUrl, app);
    VirtualFile file = url == null ? null : VirtualFileManager.getInstance().findFileByUrl(url);
    return file == null ? null : RailsMailer.fromFile(module, file);
  }

  @Nullable
  private static String getMailerByViewsFolderUrl(String folderUrl, RailsApp app) {
    final String viewsRootUrl = app.getPaths().getViewsRootURL();
    final String mailerRootUrl = app.getPaths().getMailersRootURL();

    // For example, a folder admin/user_mailer under the views root becomes the relative path
    // admin/user_mailer, and the result is mailersRoot/admin/user_mailer plus a dot and Ruby's
    // default extension.
    final String mailerRelativePath = FileUtil.getRelativePath(viewsRootUrl, folderUrl, '/');

    // Null means no relative path could be computed, so no mailer URL can be built.
    if (mailerRelativePath == null) {
      return null;
    }

    StringBuilder buff = new StringBuilder();

    buff.append(mailerRootUrl).append('/');
    buff.append(mailerRelativePath).append('.');
    buff.append(RubyFileType.RUBY.getDefaultExtension());

    return buff.toString();
  }

  private static boolean isRails3MailerFast(VirtualFile mailerFile) {
    // The test is true only when the file's parent directory is named exactly mailers; a null file
    // or a file with no parent gives false.
    final String name = mailerFile != null && mailerFile.getParent() != null ? mailerFile.getParent().getName() : null;
    return "mailers".equals(name);
  }

  private static boolean isRails2MailerFast(VirtualFile mailerFile) {
    // Callers must pass a non-null file.
    return mailerFile.getNameWithoutExtension().endsWith("_mailer");
  }

  private static boolean isMailerClass(RailsApp app, RClass rClass, boolean rails3Mailer) {
    // Outside a mailers directory the class name must end in Mailer, while classes in mailers
    // directories skip this name test.
    if (!rails3Mailer && !rClass.getName().endsWith("Mailer")) {
      return false;
    }

    // Either the models root or the mailers root may hold the class, which covers both file
    // layouts.
    return checkPathEndsWithQualifiedName(rClass, app.getModelsRoot()) || checkPathEndsWithQualifiedName(rClass, app.getMailersRoot());
  }

  @Nullable
  public VirtualFile getTemplatesFolder() {
    final RailsApp app = getApp();

    // The local named modelsRoot actually holds the views root.
    VirtualFile modelsRoot = app.getViewsRoot();
    if (modelsRoot == null) {
      return null;
    }

    // Returns null when the views root has no child folder named by the underscore-case form of
    // the class name.
    return modelsRoot.findChild(NamingConventions.toUnderscoreCase(myClass.getName()));
  }

  public String getName() {
    // The name comes from the file name without its extension, not from the class name.
    return getFile().getNameWithoutExtension();
  }

  @Nullable
  private String getViewsFolderUrl() {
    final VirtualFile mailer = myClass.getContainingFile().getVirtualFile();
    if (mailer == null) {
      return null;
    }

    final StandardRailsPaths settings = RailsFacetUtil.getRailsAppPaths(myModule);
    if (settings == null) {
      return null;
    }

    String root = settings.getMailersRootURL();
    // For example, a user_mailer.rb file directly under the mailers root loses its extension,
    // becomes relative path user_mailer, and is rebuilt under the views root.
    String relativePath = VirtualFileUtil.getRelativePath(StringUtil.trimExtensions(mailer.getUrl()), root);
    return relativePath != null ? VirtualFileUtil.buildUrl(settings.getViewsRootURL(), relativePath) : null;
  }

  public static boolean isActionMailerClass(@Nullable final Symbol symbol) {
    // A null symbol gives false.
    return symbol != null && SymbolHierarchy.isInheritor(symbol, RailsSymbolProvider.ACTION_MAILER_BASE_FQN, null);
  }
}
