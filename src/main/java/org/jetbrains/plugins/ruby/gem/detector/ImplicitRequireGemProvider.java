/*
 * Extension point for providers that map a Ruby file to gems it relies on without an explicit
 * require, keyed by gem name.
 */
package org.jetbrains.plugins.ruby.gem.detector;

import com.intellij.openapi.extensions.ExtensionPointName;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.gem.GemDependency;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;

public interface ImplicitRequireGemProvider {

  ExtensionPointName<ImplicitRequireGemProvider> EP_NAME = ExtensionPointName.create("org.jetbrains.plugins.ruby.implicitGemProvider");

  @NotNull Map<String, GemDependency> getImplicitDependency(@NotNull RFile file);

}
