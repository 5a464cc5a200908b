/*
 * Configures Ruby SDKs whose additional data is not the remote kind, supplying a runner obtained
 * for the given module, which may be null.
 */
package org.jetbrains.plugins.ruby.ruby.sdk;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.projectRoots.SdkAdditionalData;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.remote.RubyRemoteSdkAdditionalData;
import org.jetbrains.plugins.ruby.ruby.run.RubyAbstractRunner;
import org.jetbrains.plugins.ruby.ruby.run.RubyLocalRunner;

public class RubyLocalSdkConfigurator extends RubySdkConfigurator {
    @Override
    public boolean supports(@NotNull SdkAdditionalData sdkAdditionalData) {
        // Accepts Ruby SDK data unless it is RubyRemoteSdkAdditionalData.
        return sdkAdditionalData instanceof RubySdkAdditionalData && !(sdkAdditionalData instanceof RubyRemoteSdkAdditionalData);
    }

    @NotNull
    @Override
    public RubyAbstractRunner buildRunner(@NotNull RubySdkAdditionalData data, @Nullable Module module) {
        // The SDK data argument is ignored; the runner depends only on the module.
        return RubyLocalRunner.getRunner(module);
    }
}
