package org.jetbrains.plugins.ruby.ruby.lang.psi.controlFlow.impl;

public class RControlFlowImpl {
}
