/*
 * Loads a classpath resource into an in-memory virtual file named after the last path segment, so
 * bundled text can be handled like a file. Any failure, including a missing resource, is logged as
 * a warning and yields null instead of an exception.
 */
package org.jetbrains.plugins.ruby;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.testFramework.LightVirtualFile;

import java.io.IOException;
import java.io.InputStream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RubyResourcesUtil {
  @Nullable
  public static VirtualFile getResourceFile(@NotNull final String relativePath) {
    try {
      // A path without a leading slash is resolved relative to this class's package.
      final InputStream stream = RubyResourcesUtil.class.getResourceAsStream(relativePath);
      if (stream == null) {
        // A missing resource is turned into an IOException so it takes the same warning-and-null
        // path below.
        throw new IOException("Resource " + relativePath + " not found");
      }

      String text = FileUtil.loadTextAndClose(stream);
      String name = StringUtil.substringAfterLast(relativePath, "/");
      // When the path has no slash there is no segment after it, so the whole relative path
      // becomes the file name.
      return new LightVirtualFile(StringUtil.notNullize(name, relativePath), text);
    }
    catch (IOException e) {
      Logger.getInstance(RubyResourcesUtil.class).warn(e);
      return null;
    }
  }
}
