/*
 * Models an Action Cable channel: the first top-level class whose name ends in Channel, in a Ruby
 * file under the app's channels root. The public factories start from a class, a PSI file or a
 * qualified name and all end in the private fromFile(Module, VirtualFile), which checks the URL
 * prefix and scans the file's classes. The qualified-name route works only for Rails 5 apps.
 * getClientFileUrl turns the class name into the path of the companion .coffee client script.
 */
package org.jetbrains.plugins.ruby.rails.model;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;

import java.io.File;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.facet.RailsFacetUtil;
import org.jetbrains.plugins.ruby.rails.facet.configuration.StandardRailsPaths;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.holders.utils.RContainerUtil;
import org.jetbrains.plugins.ruby.utils.NamingConventions;

public class RailsChannel extends RailsClassItem {
  public static final String CHANNEL_SUFFIX = "Channel";
  public static final String CHANNEL_FILE_NAME_SUFFIX = "_channel.rb";
  public static final String CHANNEL_CLIENT_SUFFIX = ".coffee";

  protected RailsChannel(@NotNull Module module, @NotNull RClass aClass) {
    super(module, aClass);
  }

  @NotNull
  public String getName() {
    // The factories only build channels for classes whose name ends in the suffix, so the name is
    // expected to be non-null.
    String name = getRClass().getName();
    assert name != null;
    return name;
  }

  @Nullable
  public static RailsChannel fromClass(@NotNull RClass rClass) {
    PsiFile file = rClass.getContainingFile();
    // The class itself is not checked; the result is whichever channel class its file yields,
    // which may be a different top-level class in the same file.
    return fromFile(file);
  }

  @Nullable
  public static RailsChannel fromFile(@NotNull PsiFile psiFile) {
    final VirtualFile file = psiFile.getVirtualFile();
    // PSI files without a backing virtual file, such as in-memory ones, give null.
    if (file == null) return null;
    final Module module = ModuleUtilCore.findModuleForPsiElement(psiFile);
    return fromFile(module, file);
  }

  @Nullable
  private static RailsChannel fromFile(@Nullable Module module, @NotNull VirtualFile file) {
    final RailsApp app = RailsApp.fromModule(module);
    if (app == null) {
      return null;
    }

    // A plain string-prefix test on URLs; files outside the channels root are rejected before any
    // PSI is loaded.
    if (!file.getUrl().startsWith(app.getPaths().getChannelsRootURL())) {
      return null;
    }

    final PsiFile psiFile = PsiManager.getInstance(module.getProject()).findFile(file);
    if (psiFile instanceof RFile) {
      List<RClass> classes = RContainerUtil.getTopLevelClasses((RFile)psiFile);
      // The first top-level class with the Channel suffix wins; later ones in the same file are
      // ignored.
      for (RClass rClass : classes) {
        if (isActionCableClass(rClass)) {
          return new RailsChannel(module, rClass);
        }
      }
    }

    return null;
  }

  @Nullable
  public static RailsChannel fromQualifiedName(Module module, @NotNull String fullQualifiedName) {
    final RailsApp app = RailsApp.fromModule(module);
    if (app != null && RailsFacetUtil.hasRailsSupport(module)) {
      if (app.isRails5App()) {
        final String channelName = NamingConventions.toUnderscoreCase(fullQualifiedName);
        final StandardRailsPaths paths = RailsFacetUtil.getRailsAppPaths(module);
        // The assertion relies on the hasRailsSupport check above.
        assert paths != null;
        final String channelsRootURL = paths.getChannelsRootURL();
        // The qualified name is converted to underscore case and gets the app's project prefix and
        // the .rb extension, under the channels root URL.
        final String fileUrl = channelsRootURL + "/" + app.appendProjectPrefix(channelName) + ".rb";
        final VirtualFile file = VirtualFileManager.getInstance().findFileByUrl(fileUrl);
        if (file == null) {
          return null;
        }
        return fromFile(module, file);
      }
    }
    return null;
  }

  public PsiFile getClient() {
    final PsiManager psiManager = PsiManager.getInstance(getProject());
    final String clientFileUrl = getClientFileUrl();
    final VirtualFile clientFile = VirtualFileManager.getInstance().findFileByUrl(clientFileUrl);
    // Gives null when the client file does not exist or has no PSI.
    return clientFile != null ? psiManager.findFile(clientFile) : null;
  }

  public String getClientFileUrl() {
    final StandardRailsPaths settings = RailsFacetUtil.getRailsAppPaths(myModule);
    assert settings != null;

    final String className = getRClass().getName();
    if (className == null) return null;
    // The suffix is stripped before conversion, so ChatChannel becomes Chat and then takes the
    // .coffee extension under the clients root.
    String channelName = StringUtil.trimEnd(className, CHANNEL_SUFFIX);
    channelName = NamingConventions.toUnderscoreCase(channelName);

    return settings.getChannelClientsRootURL() + File.separator + channelName + CHANNEL_CLIENT_SUFFIX;
  }

  @NotNull
  protected Project getProject() {
    return getRClass().getProject();
  }

  /**
   * The check is case-sensitive, and a class named just Channel also matches.
   */
  private static boolean isActionCableClass(@NotNull RClass rClass) {
    String className = rClass.getName();
    return className != null && className.endsWith(CHANNEL_SUFFIX);
  }
}
