// Stand-in for the host platform's PSI manager implementation.
package com.intellij.psi.impl;

import com.intellij.lang.Language;
import com.intellij.lang.LanguageParserDefinitions;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.LanguageFileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.FileViewProviderFactory;
import com.intellij.psi.LanguageSubstitutors;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiTreeChangeListener;
import com.intellij.psi.SingleRootFileViewProvider;
import com.intellij.psi.util.PsiModificationTracker;
import standin.Host;
import standin.PluginXml;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Keeps one view provider a virtual file, made by the file type's registered view provider factory
 * ("fileType.fileViewProviderFactory", "lang.fileViewProviderFactory") or else a single-root one.
 */
public class PsiManagerImpl extends PsiManagerEx {
  private static final Map<Project, PsiManagerImpl> ourInstances = new ConcurrentHashMap<>();
  /**
   * This count is static, so one change in any project bumps the count that every project's
   * tracker reports; the platform keeps a count for each project.
   */
  private static final AtomicLong ourModificationCount = new AtomicLong();

  private final Project myProject;
  private final Map<VirtualFile, FileViewProvider> myProviders = new ConcurrentHashMap<>();
  private final Map<VirtualFile, PsiDirectory> myDirectories = new ConcurrentHashMap<>();
  private final List<PsiTreeChangeListener> myListeners = new CopyOnWriteArrayList<>();
  private final PsiModificationTracker myTracker = new PsiModificationTracker() {
    @Override
    public long getModificationCount() {
      return ourModificationCount.get();
    }

    @Override
    public long getOutOfCodeBlockModificationCount() {
      return ourModificationCount.get();
    }

    @Override
    public long getJavaStructureModificationCount() {
      return ourModificationCount.get();
    }
  };

  public PsiManagerImpl(Project project) {
    myProject = project;
  }

  public static PsiManagerImpl getInstanceImpl(Project project) {
    return ourInstances.computeIfAbsent(project, PsiManagerImpl::new);
  }

  /** Counts a change of any PSI: cached values that depend on PSI are computed again. */
  public static void incModificationCount() {
    ourModificationCount.incrementAndGet();
    for (Runnable runnable : ourOnAnyChange) runnable.run();
  }

  public static long getModificationCount() {
    return ourModificationCount.get();
  }

  @Override
  public Project getProject() {
    return myProject;
  }

  @Override
  public PsiFile findFile(VirtualFile file) {
    if (file == null || file.isDirectory()) return null;
    FileViewProvider provider = findViewProvider(file);
    return provider == null ? null : provider.getPsi(provider.getBaseLanguage());
  }

  @Override
  public FileViewProvider findViewProvider(VirtualFile file) {
    if (file == null || file.isDirectory()) return null;
    return myProviders.computeIfAbsent(file, f -> createViewProvider(f, true));
  }

  public FileViewProvider createViewProvider(VirtualFile file, boolean eventSystemEnabled) {
    FileType fileType = file.getFileType();
    Language language = fileType instanceof LanguageFileType ? ((LanguageFileType)fileType).getLanguage() : null;
    if (language != null) {
      language = LanguageSubstitutors.getInstance().substituteLanguage(language, file, myProject);
      FileViewProviderFactory factory = factory(language, fileType);
      if (factory != null) return factory.createFileViewProvider(file, language, this, eventSystemEnabled);
    }
    return new SingleRootFileViewProvider(this, file, eventSystemEnabled, language);
  }

  private static FileViewProviderFactory factory(Language language, FileType fileType) {
    Host host;
    try {
      host = Host.get();
    }
    catch (IllegalStateException e) {
      return null;
    }
    for (PluginXml.Entry entry : host.entries("com.intellij.fileType.fileViewProviderFactory")) {
      if (fileType != null && fileType.getName().equals(entry.get("filetype"))) return (FileViewProviderFactory)host.instance(entry);
    }
    for (Language l = language; l != null; l = l.getBaseLanguage()) {
      for (PluginXml.Entry entry : host.entries("com.intellij.lang.fileViewProviderFactory")) {
        if (l.getID().equals(entry.get("language"))) return (FileViewProviderFactory)host.instance(entry);
      }
    }
    return null;
  }

  @Override
  public PsiDirectory findDirectory(VirtualFile file) {
    if (file == null || !file.isDirectory()) return null;
    return myDirectories.computeIfAbsent(file, f -> new PsiDirectoryImpl(this, f));
  }

  @Override
  public PsiModificationTracker getModificationTracker() {
    return myTracker;
  }

  @Override
  public void addPsiTreeChangeListener(PsiTreeChangeListener listener) {
    myListeners.add(listener);
  }

  @Override
  public void addPsiTreeChangeListener(PsiTreeChangeListener listener, Disposable parentDisposable) {
    // The parentDisposable is ignored here, so the listener stays until it is removed by hand; the
    // platform removes it when that disposable is disposed.
    myListeners.add(listener);
  }

  @Override
  public void removePsiTreeChangeListener(PsiTreeChangeListener listener) {
    myListeners.remove(listener);
  }

  @Override
  public void dropResolveCaches() {
    incModificationCount();
  }

  @Override
  public void dropPsiCaches() {
    incModificationCount();
  }

  /**
   * These runnables are shared by every project and are never removed, unlike the platform's,
   * which belong to one manager.
   */
  private static final List<Runnable> ourOnAnyChange = new CopyOnWriteArrayList<>();

  @Override
  public void registerRunnableToRunOnAnyChange(Runnable runnable) {
    ourOnAnyChange.add(runnable);
  }

  @Override
  public boolean isBatchFilesProcessingMode() {
    // This is always false here; the platform returns true while batch file processing is on.
    return false;
  }
}
