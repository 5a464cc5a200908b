// Stand-in for the host platform's com.intellij.psi.util.CachedValuesManager.
package com.intellij.psi.util;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.ModificationTracker;
import com.intellij.openapi.util.UserDataHolder;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.impl.PsiManagerImpl;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps computed values in the user data of what they are about, with the state of their
 * dependencies: modification trackers, PSI files (their modification stamps) and other PSI (any
 * change of the PSI).
 */
public class CachedValuesManager {
  private static final CachedValuesManager ourInstance = new CachedValuesManager();
  private static final Map<String, Key<?>> ourKeys = new ConcurrentHashMap<>();

  /**
   * The project is ignored here: every project shares one manager and one key table, unlike
   * IntelliJ, where the manager is a service of each project.
   */
  public static CachedValuesManager getManager(Project project) {
    return ourInstance;
  }

  public static <T> T getCachedValue(PsiElement psi, CachedValueProvider<T> provider) {
    return ourInstance.getCachedValue((UserDataHolder)psi, provider);
  }

  public static <T> T getCachedValue(PsiElement psi, Key<CachedValue<T>> key, CachedValueProvider<T> provider) {
    return ourInstance.getCachedValue((UserDataHolder)psi, key, provider, false);
  }

  /** The value kept under a key made from the provider's class. */
  @SuppressWarnings("unchecked")
  public <T> T getCachedValue(UserDataHolder dataHolder, CachedValueProvider<T> provider) {
    Key<CachedValue<T>> key = (Key<CachedValue<T>>)ourKeys.computeIfAbsent(provider.getClass().getName(), Key::create);
    return getCachedValue(dataHolder, key, provider, false);
  }

  public <T> T getCachedValue(UserDataHolder dataHolder, Key<CachedValue<T>> key, CachedValueProvider<T> provider, boolean trackValue) {
    CachedValue<T> value = dataHolder.getUserData(key);
    if (value == null) {
      value = createCachedValue(provider, trackValue);
      dataHolder.putUserData(key, value);
    }
    return value.getValue();
  }

  public <T> CachedValue<T> createCachedValue(CachedValueProvider<T> provider, boolean trackValue) {
    // The trackValue flag is ignored in this stub and a plain value is always made; IntelliJ takes
    // the flag into account when it creates the value.
    return new CachedValueImpl<>(provider);
  }

  public <T> CachedValue<T> createCachedValue(CachedValueProvider<T> provider) {
    return createCachedValue(provider, false);
  }

  private static long stamp(Object dependency) {
    if (dependency instanceof ModificationTracker tracker) return tracker.getModificationCount();
    if (dependency instanceof PsiFile file) return file.getModificationStamp();
    if (dependency instanceof PsiElement) return PsiManagerImpl.getModificationCount();
    return 0;
  }

  private static final class CachedValueImpl<T> implements CachedValue<T> {
    private final CachedValueProvider<T> myProvider;
    private volatile T myValue;
    private volatile Object[] myDependencies;
    private volatile long[] myStamps;

    CachedValueImpl(CachedValueProvider<T> provider) {
      myProvider = provider;
    }

    @Override
    public T getValue() {
      if (hasUpToDateValue()) return myValue;
      // A value asked for again while it is being computed gives null; a result that met such a
      // stop is returned but not kept.
      com.intellij.openapi.util.RecursionGuard.StackStamp stamp = com.intellij.openapi.util.RecursionManager.markStack();
      CachedValueProvider.Result<T> result =
        com.intellij.openapi.util.RecursionManager.doPreventingRecursion(this, false, myProvider::compute);
      if (result == null) return null;
      if (!stamp.mayCacheNow()) return result.getValue();
      Object[] dependencies = result.getDependencyItems();
      long[] stamps = new long[dependencies.length];
      for (int i = 0; i < dependencies.length; i++) stamps[i] = stamp(dependencies[i]);
      myValue = result.getValue();
      myDependencies = dependencies;
      myStamps = stamps;
      return myValue;
    }

    @Override
    public boolean hasUpToDateValue() {
      Object[] dependencies = myDependencies;
      long[] stamps = myStamps;
      // A result with no dependencies is never up to date here, so it is computed again on each
      // getValue call, unlike IntelliJ, which keeps such a value and never computes it again.
      if (dependencies == null || dependencies.length == 0) return false;
      for (int i = 0; i < dependencies.length; i++) {
        if (dependencies[i] instanceof PsiElement element && !element.isValid()) return false;
        if (stamp(dependencies[i]) != stamps[i]) return false;
      }
      return true;
    }

    @Override
    public CachedValueProvider<T> getValueProvider() {
      return myProvider;
    }
  }
}
