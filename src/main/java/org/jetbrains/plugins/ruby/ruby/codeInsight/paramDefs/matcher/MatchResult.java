/*
 * Outcome of matching a param-def expression: a ParamDef paired with the argument context where it
 * matched, plus further ParamDefs accepted at the same spot. The constructor's def stays first in
 * the alternatives list and is what getParamDef returns; a package-private flag records that the
 * next sibling is an alternative as well.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.matcher;

import com.intellij.openapi.util.text.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.ParamDef;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.RubyCallArgumentContext;

public class MatchResult {
    @NotNull private final List<ParamDef> myAlternatives;
    @NotNull private RubyCallArgumentContext myContext;
    private boolean myNextSiblingIsAlternative;

    public MatchResult(@NotNull ParamDef paramDef, @NotNull RubyCallArgumentContext context) {
        myAlternatives = new ArrayList<>();
        myAlternatives.add(paramDef);
        myContext = context;
    }

    @NotNull
    public ParamDef getParamDef() {
        return myAlternatives.get(0);
    }

    @NotNull
    public RubyCallArgumentContext getContext() {
        return myContext;
    }

    @NotNull
    public List<ParamDef> getAlternatives() {
        // Returns the live list, so changes made by callers show through in later reads.
        return myAlternatives;
    }

    public void addAlternatives(@NotNull List<ParamDef> paramDefs) {
        myAlternatives.addAll(paramDefs);
    }

    void nextSiblingIsAlternative() {
        myNextSiblingIsAlternative = true;
    }

    boolean isNextSiblingAlternative() {
        return myNextSiblingIsAlternative;
    }

    @Override
    public String toString() {
        // Alternatives are joined with a pipe, e.g. two defs a and b print as MatchResult[a|b].
        return "MatchResult[" + StringUtil.join(myAlternatives, StringUtil.createToStringFunction(ParamDef.class), "|") + "]";
    }
}
