/*
 * Searches one file for code that matches the statements from statement1 to statement2, leaving
 * the structural comparison to the platform's simple duplicates finder. Candidates that are not
 * Ruby PSI elements, or that come from another file, are rejected before matching. The first
 * constructor derives the output variables from the pattern's own scope and accepts only matches
 * that keep every variable name. The second takes the output variables from the caller and accepts
 * renamed ones.
 */
package org.jetbrains.plugins.ruby.ruby.refactoring.extractMethod;

import com.intellij.codeInsight.codeFragment.CodeFragment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.refactoring.extractMethod.SimpleDuplicatesFinder;
import com.intellij.refactoring.extractMethod.SimpleMatch;
import com.intellij.refactoring.util.AbstractVariableData;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.codeFragment.RubyExtractMethodUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.ScopeHolder;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.ScopeUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

/**
 * Finds copies of the extracted Ruby code in the same file. Built from the selection before it is
 * replaced, so the pattern is the original code.
 */
public class RubyDuplicatesFinder extends SimpleDuplicatesFinder {
  /**
   * Only candidates in this file are matched.
   */
  @NotNull private final PsiFile myFile;
  /**
   * Extract method puts the same call in the place of every copy, so a copy must use the very names
   * of the pattern's variables.
   */
  private final boolean mySameNamesOnly;

  public RubyDuplicatesFinder(@NotNull PsiFile file,
                              @NotNull RPsiElement statement1,
                              @NotNull RPsiElement statement2,
                              @NotNull AbstractVariableData[] variableData) {
    // getOutputVariables is static because it runs as an argument to super, before any field of
    // this object is set.
    super(statement1, statement2, getOutputVariables(statement1, statement2), variableData);
    myFile = file;
    mySameNamesOnly = true;
  }

  public RubyDuplicatesFinder(@NotNull PsiFile file,
                              @NotNull RPsiElement statement1,
                              @NotNull RPsiElement statement2,
                              @NotNull Collection<String> outputVariables,
                              @NotNull AbstractVariableData[] variableData) {
    // The caller supplies the output variables, and matches with renamed variables are allowed.
    super(statement1, statement2, outputVariables, variableData);
    myFile = file;
    mySameNamesOnly = false;
  }

  @Override
  @Nullable
  protected SimpleMatch isDuplicateFragment(@NotNull PsiElement candidate) {
    // Non-Ruby elements and elements of other files are turned away before super compares
    // anything.
    if (!(candidate instanceof RPsiElement) || candidate.getContainingFile() != myFile) {
      return null;
    }
    SimpleMatch match = super.isDuplicateFragment(candidate);
    if (match == null) {
      return null;
    }
    if (mySameNamesOnly) {
      // getChangedParameters pairs each pattern variable name with the name the candidate uses.
      // Any pair that differs, such as x paired with y, drops the whole match.
      for (Map.Entry<String, String> entry : match.getChangedParameters().entrySet()) {
        if (!entry.getKey().equals(entry.getValue())) return null;
      }
    }
    return match;
  }

  @NotNull
  private static Collection<String> getOutputVariables(@NotNull RPsiElement statement1, @NotNull RPsiElement statement2) {
    ScopeHolder holder = ScopeUtil.findScopeHolder(statement1);
    // With no scope holder, or when createCodeFragment returns something other than a
    // CodeFragment, such as its error text, the pattern has no output variables.
    Object fragment = holder == null ? null : RubyExtractMethodUtil.createCodeFragment(holder, statement1, statement2);
    return fragment instanceof CodeFragment ? ((CodeFragment)fragment).getOutputVariables() : Collections.emptyList();
  }
}
