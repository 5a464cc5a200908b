/*
 * Describes version managers that route commands through a shims directory, and offers static
 * helpers to find such a handler for an SDK. shimsPathFor first resolves the effective SDK from
 * the given SDK and module, then looks up that SDK's version-manager handler. It asks the handler
 * for the shims path only when the handler is shims-based, and returns null otherwise.
 */
package org.jetbrains.plugins.ruby.version.management;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.util.ObjectUtils;

import java.nio.file.Path;
import java.util.Objects;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkUtil;

public interface ShimsBasedVersionManagerHandler {

    @NotNull
    Path computeShimsPath(@NotNull Sdk sdk);

    @Contract("null, null -> null")
    @Nullable
    static Path shimsPathFor(@Nullable Sdk sdk, @Nullable Module module) {
        Sdk effectiveSdk = RubySdkUtil.getEffectiveSdk(sdk, module);
        ShimsBasedVersionManagerHandler shimsBasedVersionManagerHandler = from(effectiveSdk);
        // A non-null handler can only come from a non-null SDK, since from returns null for null,
        // so requireNonNull does not fail here.
        return ObjectUtils.doIfNotNull(shimsBasedVersionManagerHandler, it -> it.computeShimsPath(Objects.requireNonNull(effectiveSdk)));
    }

    @Contract("null-> null")
    @Nullable
    static ShimsBasedVersionManagerHandler from(@Nullable Sdk sdk) {
        // The cast yields null when the SDK has no handler or its handler is not shims-based.
        return ObjectUtils.tryCast(RubyVersionManagerHandler.from(sdk), ShimsBasedVersionManagerHandler.class);
    }

    @Contract("null -> false")
    static boolean is(@Nullable Sdk sdk) {
        return is(RubyVersionManagerHandler.from(sdk));
    }

    @Contract("null -> false")
    static boolean is(@Nullable RubyVersionManagerHandler versionManagerHandler) {
        return versionManagerHandler instanceof ShimsBasedVersionManagerHandler;
    }
}
