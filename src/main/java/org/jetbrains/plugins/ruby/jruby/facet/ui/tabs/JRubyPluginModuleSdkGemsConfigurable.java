/*
 * Adapts the Ruby SDK and gems settings page for JRuby modules. It narrows the offered SDKs to
 * JRuby ones and reads the current SDK through a supplied callback rather than through the
 * inherited getSdk. The module, model and setter callbacks go straight to the parent.
 */
package org.jetbrains.plugins.ruby.jruby.facet.ui.tabs;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.roots.ModifiableRootModel;
import com.intellij.openapi.util.Computable;
import com.intellij.util.Consumer;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.module.RubyPluginModuleSdkGemsConfigurable;
import org.jetbrains.plugins.ruby.ruby.sdk.jruby.JRubySdkUtil;

public class JRubyPluginModuleSdkGemsConfigurable extends RubyPluginModuleSdkGemsConfigurable {
  /**
   * Queried on every getSdk call, so each call sees the callback's current answer rather than one
   * fixed at construction.
   */
  @NotNull
  private final Computable<? extends Sdk> myGetSdk;

  public JRubyPluginModuleSdkGemsConfigurable(@NotNull final Module module,
                                              @NotNull Computable<? extends ModifiableRootModel> modelComputable,
                                              @NotNull Consumer<? super Sdk> setSdk,
                                              @NotNull Computable<? extends Sdk> getSdk) {
    super(module, modelComputable, setSdk);
    this.myGetSdk = getSdk;
  }

  @Override
  @NotNull
  protected Collection<Sdk> getAllRubySdks() {
    // Keeps only the parent's SDKs that JRubySdkUtil.isJRubySDK accepts, so an empty or
    // all-non-JRuby list yields an empty collection.
    return ContainerUtil.filter(super.getAllRubySdks(), JRubySdkUtil::isJRubySDK);
  }

  @Override
  @Nullable
  protected Sdk getSdk() {
    // The result may be null whenever the callback has no SDK to report.
    return myGetSdk.compute();
  }
}
