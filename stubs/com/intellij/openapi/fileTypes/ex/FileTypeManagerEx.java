// Stand-in for the host platform's com.intellij.openapi.fileTypes.ex.FileTypeManagerEx.
package com.intellij.openapi.fileTypes.ex;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.FileTypeManager;
import com.intellij.openapi.fileTypes.FileTypes;
import com.intellij.openapi.fileTypes.LanguageFileType;
import com.intellij.openapi.fileTypes.UnknownFileType;
import com.intellij.openapi.vfs.VirtualFile;
import standin.Host;
import standin.PluginXml;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The file type registry: the types that plugin.xml registers under com.intellij.fileType (with their
 * extensions and file names) and the ones registered in code; a name is matched by exact file name first,
 * then by extension.
 */
public class FileTypeManagerEx extends FileTypeManager {
  private static final FileTypeManagerEx ourInstance = new FileTypeManagerEx();
  private static final String IGNORED = "*.pyc;*.pyo;*.rbc;*.yarb;*~;.DS_Store;.git;.hg;.svn;CVS;__pycache__;_svn;vssver.scc;vssver2.scc;";

  private final Map<String, FileType> myByName = new LinkedHashMap<>();
  private final Map<String, FileType> myByExtension = new LinkedHashMap<>();
  private final Map<String, FileType> myByFileName = new LinkedHashMap<>();
  private boolean myLoaded;

  public static FileTypeManagerEx getInstanceEx() {
    return ourInstance;
  }

  private synchronized void load() {
    if (myLoaded) return;
    myLoaded = true;
    register(FileTypes.PLAIN_TEXT, "txt");
    Host host;
    try {
      host = Host.get();
    }
    catch (IllegalStateException e) {
      return;
    }
    for (PluginXml.Entry entry : host.entries("com.intellij.fileType")) {
      FileType type;
      try {
        type = (FileType)host.instance(entry);
      }
      catch (RuntimeException e) {
        System.err.println("[WARN] Cannot create the file type " + entry + ": " + e);
        continue;
      }
      myByName.put(type.getName(), type);
      split(entry.get("extensions"), e -> myByExtension.put(e.toLowerCase(Locale.ENGLISH), type));
      split(entry.get("fileNames"), n -> myByFileName.put(n, type));
      split(entry.get("fileNamesCaseInsensitive"), n -> myByFileName.put(n.toLowerCase(Locale.ENGLISH), type));
      if (entry.get("extensions") == null && entry.get("fileNames") == null && !type.getDefaultExtension().isEmpty()) {
        myByExtension.put(type.getDefaultExtension().toLowerCase(Locale.ENGLISH), type);
      }
    }
  }

  private static void split(String list, java.util.function.Consumer<String> consumer) {
    if (list == null) return;
    for (String item : list.split(";")) {
      if (!item.trim().isEmpty()) consumer.accept(item.trim());
    }
  }

  public synchronized void register(FileType type, String... extensions) {
    myByName.put(type.getName(), type);
    for (String extension : extensions) myByExtension.put(extension.toLowerCase(Locale.ENGLISH), type);
  }

  @Override
  public FileType getFileTypeByFile(VirtualFile file) {
    if (file.isDirectory()) return UnknownFileType.INSTANCE;
    return getFileTypeByFileName(file.getName());
  }

  @Override
  public synchronized FileType getFileTypeByFileName(String fileName) {
    load();
    FileType type = myByFileName.get(fileName);
    if (type == null) type = myByFileName.get(fileName.toLowerCase(Locale.ENGLISH));
    if (type != null) return type;
    int dot = fileName.lastIndexOf('.');
    return dot < 0 ? UnknownFileType.INSTANCE : getFileTypeByExtension(fileName.substring(dot + 1));
  }

  @Override
  public synchronized FileType getFileTypeByExtension(String extension) {
    load();
    FileType type = myByExtension.get(extension.toLowerCase(Locale.ENGLISH));
    return type != null ? type : UnknownFileType.INSTANCE;
  }

  @Override
  public synchronized FileType[] getRegisteredFileTypes() {
    load();
    return myByName.values().toArray(FileType.EMPTY_ARRAY);
  }

  @Override
  public synchronized FileType findFileTypeByName(String name) {
    load();
    return myByName.get(name);
  }

  @Override
  public boolean isFileIgnored(String name) {
    for (String pattern : IGNORED.split(";")) {
      // Only a leading * works as a wildcard here, while the platform matches * and ? wildcards
      // anywhere in a pattern.
      if (pattern.startsWith("*") ? name.endsWith(pattern.substring(1)) : name.equals(pattern)) return true;
    }
    return false;
  }

  @Override
  public String getIgnoredFilesList() {
    return IGNORED;
  }

  @Override
  public synchronized void associateExtension(FileType type, String extension) {
    load();
    myByExtension.put(extension.toLowerCase(Locale.ENGLISH), type);
  }

  @Override
  public synchronized String[] getAssociatedExtensions(FileType type) {
    load();
    List<String> result = new ArrayList<>();
    myByExtension.forEach((e, t) -> {
      if (t == type) result.add(e);
    });
    return result.toArray(new String[0]);
  }

  /**
   * Empty here, while the platform's version notifies file type listeners before a change.
   */
  public void fireBeforeFileTypesChanged() {
  }

  /**
   * Empty here, while the platform's version notifies file type listeners after a change.
   */
  public void fireFileTypesChanged() {
  }
}
