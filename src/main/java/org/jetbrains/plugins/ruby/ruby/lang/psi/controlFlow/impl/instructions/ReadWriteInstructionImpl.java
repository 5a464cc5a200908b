package org.jetbrains.plugins.ruby.ruby.lang.psi.controlFlow.impl.instructions;

public class ReadWriteInstructionImpl {
}
