/*
 * Represents a Rails test class symbol with no implicit extends. Only in apps that are not Rails 3
 * does it implicitly include assertion modules, one per suffix in the list below, each looked up
 * by its full constant name.
 */
package org.jetbrains.plugins.ruby.rails.codeInsight.symbols.v2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.rails.model.RailsApp;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;

public class TestSymbol extends RailsClassModuleSymbol {
    /**
     * Each suffix becomes a constant name by wrapping it: "Dom" gives
     * "ActionController::Assertions::DomAssertions".
     */
    private static final String[] RAILS_23X_ASSERTIONS =
            new String[]{"Response", "Selector", "Tag", "Dom", "Routing", "Model"};

    public TestSymbol(RailsApp app, RClass rClass) {
        super(app, rClass);
    }

    @NotNull
    @Override
    public Collection<Symbol> getImplicitExtends() {
        return Collections.emptyList();
    }

    @NotNull
    @Override
    public Collection<Symbol> getImplicitIncludes() {
        if (!myApp.isRails3App()) {
            //определяем ассерты для приложений, не являющихся Rails 3
            final List<Symbol> result = new ArrayList<>(RAILS_23X_ASSERTIONS.length);
            for (String assertion : RAILS_23X_ASSERTIONS) {
                // One entry is added per suffix in array order, whatever the lookup returns for
                // that name.
                result.add(
                        SymbolUtil.findConstantByFQN(
                                getProject(),
                                "ActionController::Assertions::" + assertion + "Assertions")
                );
            }
            return result;
        }
        // Rails 3 apps get no implicit includes from this symbol.
        return Collections.emptyList();
    }

    @Override
    public String toString() {
        return "Test " + this.getName();
    }
}
