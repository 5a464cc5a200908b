/*
 * Fallback navigation provider: it never marks a possible call as a structure call, and lets a
 * block call's body be walked only when the block's compound statement directly holds a method or
 * singleton method definition.
 */
package org.jetbrains.plugins.ruby.ruby.lang.structure;

import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.plugins.ruby.ruby.lang.psi.RPossibleCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RSingletonMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RBlockCall;

public class DefaultCallNavigationOffsetProvider implements StructureCallNavigationOffsetProvider {
    @Override
    public boolean isStructureCall(RPossibleCall rCall) {
        return false;
    }

    @Override
    public boolean processChildren(RBlockCall rCall) {
        // getChildOfAnyType checks direct children only, so a method nested deeper, such as inside
        // an if, does not count.
        return PsiTreeUtil.getChildOfAnyType(rCall.getBlock().getCompoundStatement(), new Class[] { RMethod.class, RSingletonMethod.class }) != null;
    }
}
