package org.jetbrains.plugins.ruby.ruby.codeInsight.nativerb;

import com.intellij.openapi.application.PathManager;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.File;
import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.gem.GemInfo;

/**
 * Ruby source stubs that describe gems' native (compiled) parts, so that their classes and methods
 * resolve. Each gem version has its own directory under the IDE's system directory.
 */
public class RubyStubBuilderService {
  private static final String STUBS_DIRECTORY = "ruby_stubs";

  @NotNull
  public static RubyStubBuilderService getInstance() {
    return ServiceManager.getService(RubyStubBuilderService.class);
  }

  /**
   * The stubs directory of the gem, or null when none was built.
   */
  @Nullable
  public VirtualFile getStubs(@NotNull GemInfo gem) {
    File dir = getStubsDirectory(gem);
    // The java.io.File check returns null for a missing directory without asking the virtual file
    // system. findFileByPath can still give null for a directory the VFS has not seen yet.
    return dir.isDirectory() ? LocalFileSystem.getInstance().findFileByPath(dir.getPath()) : null;
  }

  /**
   * Brings the stubs of the module's newly added gems up to date with the disk, so that the
   * module's libraries see them.
   */
  public void requestStubsUpdate(@NotNull Module module, @NotNull Collection<GemInfo> gems) {
    for (GemInfo gem : gems) {
      if (gem == null) continue;
      File dir = getStubsDirectory(gem);
      if (dir.isDirectory()) {
        // Only directories that already exist are refreshed. Gems without stubs are skipped, and
        // nothing is built here.
        LocalFileSystem.getInstance().refreshAndFindFileByPath(dir.getPath());
      }
    }
  }

  @NotNull
  private static File getStubsDirectory(@NotNull GemInfo gem) {
    // For gem "foo" at real version "1.2.3", the directory is <system path>/ruby_stubs/foo-1.2.3.
    return new File(new File(PathManager.getSystemPath(), STUBS_DIRECTORY), gem.getName() + "-" + gem.getRealVersion());
  }
}
