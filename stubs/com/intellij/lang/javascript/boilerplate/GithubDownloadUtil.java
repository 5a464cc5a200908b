// Stand-in for the JavaScript plug-in's com.intellij.lang.javascript.boilerplate.GithubDownloadUtil.
package com.intellij.lang.javascript.boilerplate;

import com.intellij.openapi.progress.ProgressIndicator;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/** Downloads files of GitHub projects into a cache folder of the user's. */
public final class GithubDownloadUtil {
  private GithubDownloadUtil() {
  }

  public static File getCacheDir() {
    return new File(System.getProperty("user.home"), ".cache/github-downloads");
  }

  public static File getUserCacheDir(String userName) {
    return new File(getCacheDir(), userName);
  }

  /** Downloads the URL to a temporary file beside the output file, then moves it into place. */
  public static void downloadAtomically(ProgressIndicator indicator, String url, File outputFile, String userName,
                                        String repositoryName) throws IOException {
    // This stub ignores the indicator and both names; the plug-in shows download progress on the
    // indicator.
    File parent = outputFile.getAbsoluteFile().getParentFile();
    if (parent != null) parent.mkdirs();
    File temp = File.createTempFile("download.", ".tmp", parent);
    try (InputStream in = new URL(url).openStream()) {
      Files.copy(in, temp.toPath(), StandardCopyOption.REPLACE_EXISTING);
      Files.move(temp.toPath(), outputFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
    finally {
      temp.delete();
    }
  }
}
