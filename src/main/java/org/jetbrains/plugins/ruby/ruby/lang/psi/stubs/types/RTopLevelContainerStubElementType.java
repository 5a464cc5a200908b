package org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.types;

public class RTopLevelContainerStubElementType {
}
