/*
 * Tracks a position inside a call's argument list while param-def expressions walk toward a target
 * element. The position is either the top-level argument in myCurArgument or, after push, the top
 * of a stack of positions inside nested array or hash literals; current() reads whichever applies.
 * advance moves sideways to the next meaningful sibling at that level, push descends and pop
 * returns, so pushes and pops must pair up. copy gives an independent stack so one branch can be
 * tried without moving another.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.matcher;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.List;
import java.util.Stack;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.RubyCallArgumentContext;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RArray;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RAssocList;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;

public class MatchContext {
    private final PsiElement myTarget;
    private final RCall myCall;
    /**
     * Replaced by advance only while the stack is empty; becomes null once the top-level arguments
     * run out.
     */
    private PsiElement myCurArgument;
    private final Stack<RPsiElement> myArgStack = new Stack<>();

    public MatchContext(final PsiElement target, final RCall call, final PsiElement curArgument) {
        myTarget = target;
        myCall = call;
        myCurArgument = curArgument;
    }

    public MatchContext copy() {
        MatchContext copy = new MatchContext(myTarget, myCall, myCurArgument);
        // The copy gets its own Stack, so pushes, pops and advances on it leave this context
        // untouched; the elements themselves are shared.
        copy.myArgStack.addAll(myArgStack);
        return copy;
    }

    public boolean atTarget() {
        // Non-strict check: true when the current element is the target itself or contains it.
        return PsiTreeUtil.isAncestor(current(), myTarget, false);
    }

    public PsiElement getTarget() {
        return myTarget;
    }

    public RCall getCall() {
        return myCall;
    }

    public PsiElement current() {
        if (!myArgStack.isEmpty()) {
            return myArgStack.peek();
        }
        return myCurArgument;
    }

    public boolean advance() {
        // When there is no next sibling, the current slot becomes null and false is returned;
        // later calls then return false here at once.
        if (current() == null) return false;
        RPsiElement next = peekNext();
        if (myArgStack.isEmpty()) {
            myCurArgument = next;
        } else {
            myArgStack.set(myArgStack.size() - 1, next);
        }
        return current() != null;
    }

    @Nullable
    public RPsiElement peekNext() {
        PsiElement current = current();
        if (current == null) return null;
        PsiElement result = current.getNextSibling();
        // Skips whitespace, comma and right-brace tokens and anything that isn't an RPsiElement,
        // so only argument expressions are visited, which is what makes the cast below hold.
        while (result != null &&
                (result instanceof PsiWhiteSpace
                        || result.getNode().getElementType() == RubyTokenTypes.tCOMMA
                        || result.getNode().getElementType() == RubyTokenTypes.tRBRACE
                        || !(result instanceof RPsiElement))) {
            result = result.getNextSibling();
        }
        return (RPsiElement) result;
    }

    public void push(RPsiElement value) {
        // Array and hash literals are entered rather than kept: the pushed slot is their first
        // element, so advance then walks their elements.
        if (value instanceof RArray) {
            pushFirstInList(((RArray) value).getElements());
        } else if (value instanceof RAssocList) {
            pushFirstInList(((RAssocList) value).getElements());
        } else {
            pushLeaf(value);
        }
    }

    public void pushLeaf(RPsiElement value) {
        myArgStack.push(value);
    }

    /**
     * An empty literal pushes null, which leaves current() null so advance returns false at once,
     * while pop still has a slot to remove.
     */
    private void pushFirstInList(List<RPsiElement> elementList) {
        if (elementList.size() > 0) {
            myArgStack.push(elementList.get(0));
        } else {
            myArgStack.push(null);
        }
    }

    @NotNull
    public RubyCallArgumentContext paramContext() {
        // Built from whatever current() is at the moment of the call, so position the context
        // first.
        return new RubyCallArgumentContext(myCall, (RPsiElement)current());
    }

    public void pop() {
        myArgStack.pop();
    }
}
