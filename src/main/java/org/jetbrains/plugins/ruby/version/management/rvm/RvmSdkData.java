/*
 * Extends the version manager's SDK data with an RVM gemset name and an ignore-global-gemset flag,
 * each stored under the xmlb tag on its field. The gemset reaches callers in two places:
 * getDistributionId and getRemoteSdkNameSuffix both add RVMSupportUtil's gemset suffix, while the
 * base field keeps the bare distribution. Setters return this so calls chain, and copyTo rebuilds
 * a copy from these separate parts.
 */
package org.jetbrains.plugins.ruby.version.management.rvm;

import com.intellij.util.xmlb.annotations.Tag;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.version.management.GemsetSupporter;
import org.jetbrains.plugins.ruby.version.management.RubyVersionManagerSdkDataBase;

/**
 * RVM's data of an SDK: the Ruby distribution (the folder name under rubies, such as
 * ruby-2.6.3), the gemset, and whether the global gemset is left out.
 */
public class RvmSdkData extends RubyVersionManagerSdkDataBase<RvmSdkData> implements GemsetSupporter {
  @Tag("gemset")
  @Nullable
  private String myGemsetName;

  @Tag("ignore-global-gemset")
  private boolean myIgnoreGlobalGemset;

  RvmSdkData(@NotNull final RvmVersionManagerHandler handler) {
    super(handler);
  }

  @NotNull
  public RvmSdkData withDistributionId(@NotNull final String distributionId, @Nullable final String gemsetName) {
    // The gemset is stored first, then the one-argument base overload records the distribution,
    // and its result is returned for chaining.
    myGemsetName = gemsetName;
    return withDistributionId(distributionId);
  }

  /** The distribution as rvm takes it ("rvm DIST do ..."): with the gemset, if any (ruby-2.6.3@rails). */
  @NotNull
  @Override
  public String getDistributionId() {
    return super.getDistributionId() + RVMSupportUtil.getGemsetSuffix(myGemsetName);
  }

  @Nullable
  public String getGemsetName() {
    return myGemsetName;
  }

  public boolean isRVMIgnoreGlobalGemset() {
    return myIgnoreGlobalGemset;
  }

  @NotNull
  public RvmSdkData withRVMIgnoreGlobalGemset(final boolean ignoreGlobalGemset) {
    myIgnoreGlobalGemset = ignoreGlobalGemset;
    return this;
  }

  @NotNull
  @Override
  protected RvmSdkData copyTo(@NotNull final RvmSdkData target) {
    // Reads the base field rather than getDistributionId, so the gemset suffix is not added twice;
    // a null distribution is passed as "" to meet the not-null parameter.
    return super.copyTo(target).withDistributionId(myDistributionId != null ? myDistributionId : "", myGemsetName)
      .withRVMIgnoreGlobalGemset(myIgnoreGlobalGemset);
  }

  @NotNull
  @Override
  public String getRemoteSdkNameSuffix() {
    return RVMSupportUtil.getGemsetSuffix(myGemsetName);
  }

  @NotNull
  @Override
  public String getPresentableText() {
    return "RVM";
  }

  @NotNull
  @Override
  protected RvmSdkData self() {
    return this;
  }

  @Override
  public boolean equals(Object o) {
    if (!super.equals(o)) return false;
    final RvmSdkData that = (RvmSdkData)o;
    return myIgnoreGlobalGemset == that.myIgnoreGlobalGemset &&
           (myGemsetName == null ? that.myGemsetName == null : myGemsetName.equals(that.myGemsetName));
  }

  @Override
  public int hashCode() {
    // The ignore flag is left out, and objects that are equal still hash alike.
    return 31 * super.hashCode() + (myGemsetName != null ? myGemsetName.hashCode() : 0);
  }
}
