/*
 * Container stub for a top-level holder, adding no members.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.containers;

import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RTopLevelContainer;

public interface RTopLevelContainerStub extends RContainerStub<RTopLevelContainer> {
}
