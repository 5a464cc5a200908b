/*
 * A GemInfo that stands for a module or a Bundler environment rather than a real gem, and
 * remembers the module it belongs to.
 */
package com.intellij.diagram.gem.dependency;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.projectRoots.Sdk;

import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.gem.GemInfo;

class DummyGemInfo extends GemInfo {
  private final Module myModule;

  protected DummyGemInfo(final String name,
                         final Sdk sdk, @NotNull final Module module) {
    // Only the name and SDK are passed on; the other gem fields are null, empty or false.
    super(name, null, "", null, null, sdk, false, null, false, null, false, Collections.emptyList());
    myModule = module;
  }

  public Module getModule() {
    return myModule;
  }
}
