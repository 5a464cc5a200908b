package org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.cache;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.messages.Topic;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RequireInfo;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPsiFileBase;

/**
 * The requires of each Ruby file, kept per file and recomputed when the file changes; when a
 * file's set of requires changes, RequireSetChangedListener subscribers hear of it, so that the
 * require graphs can be patched.
 */
public final class RequiresIndexExtension {
  /**
   * Per file: the modification stamp and the requires computed at that stamp. Static, so it is
   * shared by all open projects.
   */
  private static final Map<VirtualFile, Pair<Long, List<RequireInfo>>> ourRequires = new ConcurrentHashMap<>();

  private RequiresIndexExtension() {
  }

  /**
   * The files whose requires are followed: the project's content and its libraries.
   */
  @NotNull
  public static GlobalSearchScope getProcessedScope(@NotNull Project project) {
    return GlobalSearchScope.allScope(project);
  }

  @NotNull
  public static List<RequireInfo> getValue(@NotNull Project project, @NotNull VirtualFile file) {
    long stamp = file.getModificationStamp();
    Pair<Long, List<RequireInfo>> cached = ourRequires.get(file);
    // cached.first unboxes, so this compares stamp numbers, not Long references.
    if (cached != null && cached.first == stamp) return cached.second;

    PsiFile psiFile = PsiManager.getInstance(project).findFile(file);
    // Files that are not Ruby, or have no PSI, get an empty list, which is cached like any other.
    List<RequireInfo> requires = psiFile instanceof RPsiFileBase
                                 ? RPsiFileBase.calculateRequireInfos(file, (RPsiFileBase)psiFile)
                                 : Collections.emptyList();
    // Stored before publishing, so a listener that calls getValue sees the new list instead of
    // recomputing.
    ourRequires.put(file, Pair.create(stamp, requires));
    // Nothing is published on a file's first computation, nor when an edit leaves its requires
    // equal.
    if (cached != null && !Objects.equals(cached.second, requires)) {
      project.getMessageBus().syncPublisher(RequireSetChangedListener.TOPIC).notifySetMaybeChanged(file, requires);
    }
    return requires;
  }

  public interface RequireSetChangedListener {
    Topic<RequireSetChangedListener> TOPIC = Topic.create("Ruby require set changed", RequireSetChangedListener.class);

    /**
     * Delivered through syncPublisher, on the thread that recomputed the requires.
     */
    void notifySetMaybeChanged(@NotNull VirtualFile virtualFile, @NotNull List<RequireInfo> newRequires);
  }
}
