package org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.visitors;

public class SymbolicCallEvaluationVisitor {
}
