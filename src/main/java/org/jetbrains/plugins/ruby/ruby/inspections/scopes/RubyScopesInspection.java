/*
 * Sets up the Ruby scopes inspection: for each run it returns a RubyScopesVisitor bound to the
 * inspection session. Before visiting, it seeds that session with the failed-DFA scope set from
 * ScopeUtil and an empty set of control flow holders already reported as too big. The visitor
 * reads this set from the session.
 */
package org.jetbrains.plugins.ruby.ruby.inspections.scopes;

import com.intellij.codeInspection.LocalInspectionToolSession;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.util.Key;
import com.intellij.psi.PsiElementVisitor;

import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.ControlFlowHolder;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.ScopeUtil;
import org.jetbrains.plugins.ruby.ruby.inspections.RubyInspection;

public class RubyScopesInspection extends RubyInspection {
  /**
   * Session key for the holders already warned about, so that each oversized holder is reported
   * once per session.
   */
  static final Key<Set<ControlFlowHolder>> TOO_BIG_CONTROL_FLOW_HOLDERS =
      Key.create("ruby.too.big.control.flow.holders");

  @NotNull
  public PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder, final boolean isOnTheFly, @NotNull final LocalInspectionToolSession session) {
    return new RubyScopesVisitor(holder, session);
  }

  public void inspectionStarted(@NotNull final LocalInspectionToolSession session, final boolean isOnTheFly) {
    ScopeUtil.createFailedDfaScopesSet(session);
    // putUserDataIfAbsent keeps any set already stored under the key, so holders recorded earlier
    // in the session are not forgotten.
    session.putUserDataIfAbsent(TOO_BIG_CONTROL_FLOW_HOLDERS, new HashSet<ControlFlowHolder>());
  }
}
