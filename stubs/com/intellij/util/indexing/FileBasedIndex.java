// Stand-in for the host platform's com.intellij.util.indexing.FileBasedIndex.
package com.intellij.util.indexing;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.search.GlobalSearchScope;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/** The file-based indexes: their values by key, over the files that a scope holds. */
public abstract class FileBasedIndex {
  public static FileBasedIndex getInstance() {
    return FileBasedIndexImpl.INSTANCE;
  }

  public abstract <K, V> List<V> getValues(ID<K, V> indexId, K dataKey, GlobalSearchScope filter);

  public abstract <K, V> Collection<VirtualFile> getContainingFiles(ID<K, V> indexId, K dataKey, GlobalSearchScope filter);

  public abstract <K> Collection<K> getAllKeys(ID<K, ?> indexId, Project project);

  public abstract <K, V> Map<K, V> getFileData(ID<K, V> id, VirtualFile virtualFile, Project project);

  public abstract void requestRebuild(ID<?, ?> indexId);

  public abstract void requestReindex(VirtualFile file);

  /** Which files an index reads. */
  @FunctionalInterface
  public interface InputFilter {
    boolean acceptInput(VirtualFile file);
  }
}
