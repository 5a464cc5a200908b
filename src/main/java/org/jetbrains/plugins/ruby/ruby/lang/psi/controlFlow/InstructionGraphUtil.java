package org.jetbrains.plugins.ruby.ruby.lang.psi.controlFlow;

public class InstructionGraphUtil {
}
