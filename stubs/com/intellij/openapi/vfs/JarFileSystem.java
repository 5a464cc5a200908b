// Stand-in for the host platform's com.intellij.openapi.vfs.JarFileSystem.
package com.intellij.openapi.vfs;

import java.io.File;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Archives: the stand-in unpacks a jar once into a folder in the temporary directory, and a path
 * "archive.jar!/entry" names the entry's file there.
 */
public class JarFileSystem extends VirtualFileSystem {
  public static final String PROTOCOL = "jar";
  public static final String JAR_SEPARATOR = "!/";
  private static final JarFileSystem ourInstance = new JarFileSystem();

  public static JarFileSystem getInstance() {
    return ourInstance;
  }

  @Override
  public String getProtocol() {
    return PROTOCOL;
  }

  @Override
  public VirtualFile findFileByPath(String path) {
    int separator = path.indexOf(JAR_SEPARATOR);
    String jarPath = separator < 0 ? path : path.substring(0, separator);
    String entry = separator < 0 ? "" : path.substring(separator + JAR_SEPARATOR.length());
    File root = unpacked(new File(jarPath));
    if (root == null) return null;
    VirtualFile rootFile = LocalFileSystem.getInstance().findFileByIoFile(root);
    return rootFile == null || entry.isEmpty() ? rootFile : rootFile.findFileByRelativePath(entry);
  }

  public VirtualFile getJarRootForLocalFile(VirtualFile file) {
    return findFileByPath(file.getPath() + JAR_SEPARATOR);
  }

  /**
   * Unlike the platform, which reads entries straight from the archive, this stub copies the whole
   * jar into the temporary directory. The copy is keyed by the jar path's hash and its
   * modification time. The files it returns belong to the local file system, not to this one.
   */
  private static synchronized File unpacked(File jar) {
    if (!jar.isFile()) return null;
    File target = new File(System.getProperty("java.io.tmpdir"), "standin-jars/" + Integer.toHexString(jar.getAbsolutePath().hashCode()) + "-" + jar.lastModified());
    if (target.isDirectory()) return target;
    try (ZipFile zip = new ZipFile(jar)) {
      for (ZipEntry entry : java.util.Collections.list(zip.entries())) {
        File out = new File(target, entry.getName());
        if (!out.toPath().normalize().startsWith(target.toPath())) continue;
        if (entry.isDirectory()) {
          out.mkdirs();
          continue;
        }
        out.getParentFile().mkdirs();
        try (var in = zip.getInputStream(entry)) {
          java.nio.file.Files.copy(in, out.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }
      }
    }
    catch (IOException e) {
      return null;
    }
    return target;
  }
}
