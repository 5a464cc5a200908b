// Stand-in for the host platform's com.intellij.lang.javascript.boilerplate.AbstractGithubTagDownloadedProjectGenerator.
package com.intellij.lang.javascript.boilerplate;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.platform.templates.github.GithubTagInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** Makes a new project from the zip archive of a tag of a GitHub repository. */
public class AbstractGithubTagDownloadedProjectGenerator {
  /** The archive to download in place of the tag's own zipball, or null for the tag's. */
  public String getPrimaryZipArchiveUrlForDownload(GithubTagInfo tag) {
    return null;
  }

  /**
   * Downloads the tag's archive and unpacks it into the project's folder, leaving out the
   * archive's single top folder (as GitHub zipballs have one).
   */
  public void generateProject(Project project, VirtualFile baseDir, GithubTagInfo tag, Module module) {
    String url = getPrimaryZipArchiveUrlForDownload(tag);
    if (url == null) url = tag.getZipballUrl();
    Path target = new File(baseDir.getPath()).toPath().normalize();
    try (InputStream in = new URL(url).openStream(); ZipInputStream zip = new ZipInputStream(in)) {
      ZipEntry entry;
      while ((entry = zip.getNextEntry()) != null) {
        String name = entry.getName();
        int slash = name.indexOf('/');
        String relative = slash >= 0 ? name.substring(slash + 1) : name;
        if (relative.isEmpty()) continue;
        Path file = target.resolve(relative).normalize();
        if (!file.startsWith(target)) continue;
        if (entry.isDirectory()) {
          Files.createDirectories(file);
        }
        else {
          Files.createDirectories(file.getParent());
          Files.copy(zip, file, StandardCopyOption.REPLACE_EXISTING);
        }
      }
    }
    catch (IOException e) {
      System.err.println("[project generator] cannot unpack " + url + ": " + e.getMessage());
    }
    baseDir.refresh(false, true);
  }
}
