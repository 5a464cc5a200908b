/*
 * Supplies completion fields for a join table built from two model classes: the class enclosing
 * the call and the class the dependency resolves to. Both class names are tableized when an
 * inflector is available, joined in alphabetical order with an underscore, and the fields of that
 * table are looked up from parsed migrations. Any missing piece yields an empty list.
 */
package org.jetbrains.plugins.ruby.rails.codeInsight.paramDefs;

import com.intellij.openapi.module.Module;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.ArrayList;
import java.util.Collection;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.InflectorService;
import org.jetbrains.plugins.ruby.rails.migrations.MigrationField;
import org.jetbrains.plugins.ruby.rails.migrations.MigrationParser;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.ParamDependency;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.RubyCallArgumentContext;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;

public class JoinFieldRefParam extends MigrationFieldRefParam {
    public JoinFieldRefParam(@Nullable final ParamDependency<PsiElement> modelClassRefDependency) {
        super(modelClassRefDependency);
    }

    @Override
    protected Collection<MigrationField> getFields(RubyCallArgumentContext context) {
        final PsiElement depValue = modelClassRefDependency.getValue(context);
        // Without a resolved named Ruby element for the other model there is no second table name,
        // so no fields are returned.
        if(!(depValue instanceof RPsiElement)) return new ArrayList<MigrationField>();

        final RClass parent = PsiTreeUtil.getParentOfType(context.getCall(), RClass.class);
        if(parent == null) return new ArrayList<MigrationField>();

        String selfName = parent.getName();
        String depName = ((RPsiElement)depValue).getName();
        final Module module = context.getModule();
        final InflectorService inflector = InflectorService.getInstance(module);
        // With no inflector the raw class names are used unchanged, so the resulting table name
        // keeps its capitals.
        if (inflector.isInflectorAvailable()) {
            selfName = inflector.tableize(selfName);
            depName = inflector.tableize(depName);
        }
        // Either name may be null, from the class name or from tableize, so both are checked
        // before concatenation.
        if(depName == null || selfName == null) return new ArrayList<MigrationField>();

        final MigrationParser parser = MigrationParser.getInstance(module);
        // join table name joins both table names in alphabetical order
        String tableName;
        // Ordering uses String.compareTo, so uppercase letters sort before lowercase ones. For
        // example, Post and Tag tableize to posts and tags, giving posts_tags from either side.
        if(selfName.compareTo(depName) < 0) {
            tableName = selfName + "_" + depName;
        } else {
            tableName = depName + "_" + selfName;
        }

        return parser.getFieldsByTableName(tableName);
    }
}
