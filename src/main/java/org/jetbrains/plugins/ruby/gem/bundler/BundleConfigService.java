/*
 * Service contract for telling whether a virtual file is a gem file; a null file never is.
 */
package org.jetbrains.plugins.ruby.gem.bundler;

import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.Objects;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface BundleConfigService {
    @NotNull
    static BundleConfigService getInstance() {
        // Throws a NullPointerException with a message when no implementation is registered.
        return Objects.requireNonNull(ServiceManager.getService(BundleConfigService.class), "No implementations registered");
    }

    @Contract("null -> false")
    boolean isGemFile(@Nullable VirtualFile file);
}
