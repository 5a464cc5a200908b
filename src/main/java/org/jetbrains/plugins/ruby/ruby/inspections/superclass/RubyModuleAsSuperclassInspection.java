/*
 * Reports a class whose superclass expression resolves to a module rather than a class. For each
 * visited class, it reads the superclass name and resolves it as a constant, starting from the
 * symbol of the class's parent container. It registers a problem on the superclass element when
 * the resolved symbol has a module type. Any missing piece along the way, from the superclass
 * element to the parent symbol, ends the check silently.
 */
package org.jetbrains.plugins.ruby.ruby.inspections.superclass;

import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.FQN;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.inspections.RubyInspection;
import org.jetbrains.plugins.ruby.ruby.inspections.RubyInspectionVisitor;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.names.RSuperClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;

public class RubyModuleAsSuperclassInspection extends RubyInspection {

    @Override
    @NotNull
    public PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
        return new RubyModuleAsSuperclassVisitor(holder);
    }

    private static class RubyModuleAsSuperclassVisitor extends RubyInspectionVisitor {
        RubyModuleAsSuperclassVisitor(@NotNull final ProblemsHolder holder) {
            super(holder);
        }

        @Override
        public void visitRClass(@NotNull RClass rClass) {
            RSuperClass superClass = rClass.getPsiSuperClass();
            if (superClass == null) {
                return;
            }
            // The superclass element can exist while its qualified name is unavailable, so both
            // null checks are needed before resolving.
            FQN fqn = rClass.getSuperClassFQN();
            if (fqn == null) {
                return;
            }
            RContainer parentContainer = rClass.getParentContainer();
            final Symbol parentSymbol = SymbolUtil.getSymbolByContainer(parentContainer);
            if (parentSymbol == null) {
                return;
            }

            // Resolution starts from the parent container's symbol, so a superclass name is looked
            // up in the scope where the class is declared, and only class, module and constant
            // symbol types are accepted.
            final Symbol constant = SymbolUtil.resolveConstantFQN(parentSymbol,
                    rClass,
                    fqn,
                    SymbolUtil.getClassModuleConstantTypes(),
                    rClass);

            // Only a resolved symbol of module type triggers the report; an unresolved name gives
            // null and is not flagged.
            if (constant != null && SymbolUtil.getModuleTypes().contains(constant.getType())) {
                registerProblem(superClass, RBundle.message("inspection.module.as.superclass"));
            }
        }
    }
}
