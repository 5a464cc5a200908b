// Stand-in for the host platform's com.intellij.util.gist.GistManager.
package com.intellij.util.gist;

import com.intellij.psi.PsiFile;
import com.intellij.util.io.DataExternalizer;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Function;

/** Makes gists: their data is kept per file and computed again when the file's text changes. */
public class GistManager {
  private static final GistManager ourInstance = new GistManager();

  public static GistManager getInstance() {
    return ourInstance;
  }

  /**
   * Ignores id, version and externalizer and keeps data only in memory; the platform persists it
   * per id and version.
   */
  public <Data> PsiFileGist<Data> newPsiFileGist(String id, int version, DataExternalizer<Data> externalizer, Function<? super PsiFile, ? extends Data> calculator) {
    Map<PsiFile, Object[]> cache = new WeakHashMap<>();
    return file -> {
      long stamp = file.getModificationStamp();
      synchronized (cache) {
        Object[] cached = cache.get(file);
        if (cached != null && (Long)cached[0] == stamp) {
          @SuppressWarnings("unchecked") Data data = (Data)cached[1];
          return data;
        }
      }
      Data data = calculator.apply(file);
      synchronized (cache) {
        cache.put(file, new Object[]{stamp, data});
      }
      return data;
    };
  }
}
