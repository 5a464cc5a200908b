/*
 * Holds the wizard's choices: the selected SDK, the project location and an optional RVM gemset.
 * SDK change listeners fire only when setSdk receives a different object. Shared-SDK listeners
 * fire on every shareSdk call, even for null or an unchanged SDK. getSdk returns the effective
 * SDK: the gemset-specific SDK when one is found, otherwise the selected SDK.
 */
package org.jetbrains.plugins.ruby.wizard;

import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.util.Consumer;
import com.intellij.util.NullableConsumer;
import com.intellij.util.containers.ContainerUtil;

import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.version.management.rvm.RVMSupportUtil;

public class RubyProjectSettings {
  /**
   * Copy-on-write lists let the loops in setSdk and shareSdk iterate a snapshot while listeners
   * are added or cleared.
   */
  protected final List<Consumer<Sdk>> mySdkChangeListeners = ContainerUtil.createLockFreeCopyOnWriteList();
  protected final List<NullableConsumer<Sdk>> mySharedSdkListeners = ContainerUtil.createLockFreeCopyOnWriteList();
  protected Sdk mySdk;
  private String myProjectLocation;
  @Nullable private String myRVMGemset;
  private Consumer<String> myUpdateRVMGemset;

  public Sdk getRubyComboSdk() {
    return mySdk;
  }

  public void setSdk(Sdk newSdk) {
    // This is an identity check, so an equal but distinct SDK object still notifies listeners.
    if (mySdk == newSdk) {
      return;
    }
    mySdk = newSdk;
    for (Consumer<Sdk> listener : mySdkChangeListeners) {
      listener.consume(newSdk);
    }
  }

  public void shareSdk(@Nullable Sdk sdk) {
    for (NullableConsumer<Sdk> listener : mySharedSdkListeners) {
      listener.consume(sdk);
    }
  }

  public void setProjectLocation(String location) {
    myProjectLocation = location;
  }

  public String getInitProjectLocation() {
    return myProjectLocation;
  }

  public void addShareSdkListener(@NotNull final NullableConsumer<Sdk> listener) {
    mySharedSdkListeners.add(listener);
  }

  public void addSdkChangeListener(final Consumer<Sdk> listener) {
    mySdkChangeListeners.add(listener);
  }

  public void removeSdkChangeListeners() {
    mySdkChangeListeners.clear();
  }

  @Nullable
  public String getRVMGemset() {
    return myRVMGemset;
  }

  public boolean setRVMGemset(@Nullable final String newValue) {
    // Returns true only when the value actually changes; for example, null to null returns false.
    if (Objects.equals(myRVMGemset, newValue)) {
      return false;
    }
    myRVMGemset = newValue;
    return true;
  }

  public void updateRVMGemset(@NotNull String trim) {
    // Does nothing until setUpdateRVMGemset has been called.
    if (myUpdateRVMGemset != null) {
      myUpdateRVMGemset.consume(trim);
    }
  }

  public void setUpdateRVMGemset(@NotNull final Consumer<String> updateRVMGemset) {
    myUpdateRVMGemset = updateRVMGemset;
  }

  public Sdk getSdk() {
    // With a gemset set and a matching gemset SDK found, that SDK is returned; with no gemset, or
    // no match, mySdk is returned.
    Sdk rvmGemsetSdk = findRVMCheckboxGemsetSdk(mySdk);
    return rvmGemsetSdk != null ? rvmGemsetSdk : mySdk;
  }

  @Nullable
  public Sdk findRVMCheckboxGemsetSdk(@Nullable Sdk rootSdk) {
    if (rootSdk == null){
      return null;
    }
    String rvmGemset = getRVMGemset();
    return rvmGemset == null ? null : RVMSupportUtil.findRVMGemsetSdk(rootSdk, rvmGemset);
  }

  @Nullable
  public Sdk getRVMCheckboxGemsetSdk(@Nullable Sdk rootSdk){
    // A null root gives mySdk, not null, unlike findRVMCheckboxGemsetSdk.
    if (rootSdk == null){
      return mySdk;
    }
    Sdk rvmGemsetSdk = findRVMCheckboxGemsetSdk(rootSdk);
    return rvmGemsetSdk != null ? rvmGemsetSdk : mySdk;
  }
}
