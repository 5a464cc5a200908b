/*
 * Models the type of an ActiveRecord model class so code insight can resolve and complete members
 * that are not written in the source: dynamic finders such as find_by_name_and_age and the reader
 * and writer methods of database columns. Members found by the parent type win; only when none is
 * found does getMemberForName build a synthetic DynamicFinder whose return type and argument list
 * come from the called name. Completion reads the model's migration fields through
 * getMigrationFields and uses the nested prefix parser to offer the next finder names. A
 * name-and-type table, cleared on each member query and rebuilt lazily, sorts results into
 * completion groups.
 */
package org.jetbrains.plugins.ruby.rails.codeInsight;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.RailsUtil;
import org.jetbrains.plugins.ruby.rails.codeInsight.symbols.v2.RailsModelSymbol;
import org.jetbrains.plugins.ruby.rails.migrations.MigrationField;
import org.jetbrains.plugins.ruby.rails.model.ActiveRecordModel;
import org.jetbrains.plugins.ruby.ruby.codeInsight.completion.RubyCompletionGrouping;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.RTypedSyntheticSymbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolImpl;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.v2.SingletonClassSymbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.Context;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RTypeFactory;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.impl.RDynamicType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.impl.REmptyType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.impl.RSymbolTypeImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.ArgumentInfo;

public class ActiveRecordType extends RDynamicType {
    /**
     * Column type names accepted by createTypeByDataType; the array is public and mutable and is
     * sorted in place in the static block below before the lookup set is built from it.
     */
    public static final String[] COLUMN_TYPES = new String[]{
            "bigint",
            "binary",
            "boolean",
            "date",
            "datetime",
            "decimal",
            "float",
            "integer",
            "numeric",
            "string",
            "text",
            "time",
            "timestamp"};

    /**
     * Immutable copy of COLUMN_TYPES, used for membership checks so unknown data types map to the
     * empty type.
     */
    public static final Set<String> COLUMN_TYPES_SET;

    static {
        Arrays.sort(COLUMN_TYPES);
        COLUMN_TYPES_SET = ContainerUtil.immutableSet(COLUMN_TYPES);
    }

    private static final String FIND_ALL_BY = "find_all_by_";
    public static final String FIND_BY = "find_by_";
    /**
     * Base finder prefixes; getFinderPrefixes copies this list and may append more, so it is never
     * changed itself.
     */
    @NonNls
    private static final List<String> ourFindByPrefixes =
            Arrays.asList(FIND_BY, FIND_ALL_BY, "find_or_initialize_by_", "find_or_create_by_");
    /**
     * Maps a member name to the completion group it gets, valid only for one symbol type; filled
     * by buildGroupsTable and emptied at the start of every member lookup so it reflects the
     * current migration fields.
     */
    @NotNull
    private final Map<String, GroupBySymbolType> myNameWithType2GroupTable = new HashMap<>();

    private ActiveRecordType(@NotNull Symbol symbol) {
        super(symbol);
    }

    @Override
    @NotNull
    public Collection<Symbol> getMembers(@NotNull Predicate<Symbol> filter, PsiElement invocationPoint) {
        myNameWithType2GroupTable.clear();
        return super.getMembers(filter, invocationPoint);
    }

    @Override
    public Symbol getMemberForName(@NotNull String name, @NotNull Predicate<Symbol> filter, PsiElement invocationPoint) {
        myNameWithType2GroupTable.clear();

        // A plain save is first resolved as save_with_validation when the parent type declares it,
        // so the more specific declaration is used.
        if (name.equals("save")) {
            final Symbol result = super.getMemberForName("save_with_validation", filter, invocationPoint);
            if (result != null) {
                return result;
            }
        }

        final Symbol result = super.getMemberForName(name, filter, invocationPoint);
        if (result != null) {
            return result;
        }

        final Project project = getSymbol().getProject();
        String prefix = getFindByPrefix(name);
        // Dynamic finders exist only on the class side, so the symbol must be a singleton class;
        // its origin symbol is the model class whose instances the finder returns.
        if (prefix != null && getSymbol() instanceof SingletonClassSymbol) {
            final ActiveRecordType modelType = createActiveRecordType(((SingletonClassSymbol) getSymbol()).getOriginSymbol());
            final RType returnType;
            // find_all_by_ returns an array of the model type, or of the empty type when no model
            // symbol could be made; every other finder returns the model type itself.
            if (name.startsWith(FIND_ALL_BY)) {
                returnType = RTypeFactory.createArrayType(project, modelType != null ? modelType : REmptyType.INSTANCE);
            } else {
                returnType = modelType;
            }

            // Fields are passed as null, so every segment of the name becomes an argument without
            // column validation; for find_by_name_and_age the finder gets the arguments name, age
            // and a trailing options hash.
            final FindByCompletionPrefix completionPrefix = new FindByCompletionPrefix();
            completionPrefix.parsePrefix(name, null);
            final RTypedSyntheticSymbol symbol =
                    new DynamicFinder(project, name, Type.INSTANCE_METHOD, getSymbol(), returnType, completionPrefix.myColumnsInPrefix);
            // Pointing the synthetic symbol at method_missing of ActiveRecord::Base gives
            // navigation a real declaration to land on; when that method cannot be found the
            // symbol has none.
            final Symbol methodMissing = SymbolUtil.getMethodMissing(project, "ActiveRecord::Base", Context.CLASS_PRIVATE);
            if (methodMissing != null) {
                symbol.setLastDeclaration(methodMissing.getPsiElement());
            }
            // The synthetic symbol is still subject to the caller's filter, so a rejected finder
            // resolves to nothing.
            return filter.test(symbol) ? symbol : null;
        }

        return null;
    }

    @NotNull
    @Override
    protected <T extends RSymbolTypeImpl> T createThis(@Nullable T initialObject, @NotNull Symbol symbol) {
        // Reuses the given object or a fresh one, then copies the group table so the new instance
        // keeps any groups already built.
        final ActiveRecordType type = (ActiveRecordType) super.createThis(initialObject != null ? initialObject : new ActiveRecordType(symbol), symbol);
        type.myNameWithType2GroupTable.putAll(myNameWithType2GroupTable);
        return (T) type;
    }

    @Nullable
    private String getFindByPrefix(String name) {
        for (String prefix : getFinderPrefixes()) {
            if (name.startsWith(prefix)) return prefix;
        }
        return null;
    }

    private List<String> getFinderPrefixes() {
        final Project project = getSymbol().getProject();
        // Test that DeprecatedFinder is really present.
        final Symbol deprecated = SymbolUtil.findConstantByFQN(project, Type.MODULE, "ActiveRecord::DynamicMatchers::DeprecatedFinder", null);
        // When isRails40OrHigher holds and the DeprecatedFinder module is absent, find_by_ is the
        // only dynamic finder offered.
        if (RailsUtil.isRails40OrHigher(getSymbol().getModule()) && deprecated == null) {
            return Collections.singletonList(FIND_BY);
        }

        List<String> prefixes = new ArrayList<>(ourFindByPrefixes);
        // With the deprecated finder module present both extra prefixes are added; otherwise each
        // is added only when its matcher class can be found in the project.
        if (deprecated != null) {
            prefixes.add("find_last_by_");
            prefixes.add("scoped_by_");
        } else {
            final Symbol finderMatch = SymbolUtil.findConstantByFQN(project, Type.CLASS, "ActiveRecord::DynamicFinderMatch", null);
            if (finderMatch != null) {
                prefixes.add("find_last_by_");
            }

            final Symbol dynScopeMatch = SymbolUtil.findConstantByFQN(project, Type.CLASS, "ActiveRecord::DynamicScopeMatch", null);
            if (dynScopeMatch != null) {
                prefixes.add("scoped_by_");
            }
        }
        return prefixes;
    }

    @Override
    public Collection<Symbol> getMembersForPrefix(@NotNull String prefix, @NotNull final Predicate<Symbol> filter,
                                                  @Nullable PsiElement invocationPoint) {

        // add accepts only symbols that pass the filter and reports success for rejected ones;
        // ArrayList.addAll does not go through add, so the members added next depend on getMembers
        // having applied the filter itself.
        List<Symbol> result = new ArrayList<Symbol>() {
            @Override
            public boolean add(Symbol symbol) {
                return !filter.test(symbol) || super.add(symbol);
            }
        };
        result.addAll(getMembers(filter, invocationPoint));

        Collection<MigrationField> fields = getMigrationFields();
        // Without migration fields only the ordinary members are returned.
        if (fields == null) return result;
        final Project project = getSymbol().getProject();
        FindByCompletionPrefix completionPrefix = new FindByCompletionPrefix();
        completionPrefix.parsePrefix(prefix, fields);
        for (final MigrationField field : fields) {
            final String fieldName = field.getName();
            // id is never offered, and columns already named in the typed prefix are skipped so a
            // finder does not repeat a column.
            if (fieldName == null || fieldName.equals("id") || completionPrefix.getColumnsInPrefix().contains(fieldName)) {
                continue;
            }

            // Each remaining column is appended to every prefix the parser yields; for a typed
            // find_by_name_and_age with an email column this gives find_by_name_and_age_and_email,
            // and for a prefix that is not a finder, each finder prefix gets the column.
            for (final String fieldPrefix : completionPrefix.getPrefixesForField()) {
                final String name = fieldPrefix + fieldName;
                result.add(new SymbolImpl(project, name, Type.CLASS_METHOD, getSymbol()));
            }
        }

        // The valid part of the typed name is also offered by itself, so find_by_name_and_age is
        // completable as a finder, and so is the bare find_by_.
        final String prefixOfCompleteColumns = completionPrefix.getPrefixOfCompleteColumns();
        if (prefixOfCompleteColumns != null && prefixOfCompleteColumns.length() > 0) {
            result.add(new SymbolImpl(project, prefixOfCompleteColumns, Type.CLASS_METHOD, getSymbol()));
        }

        return result;
    }

    @Nullable
    private Collection<MigrationField> getMigrationFields() {
        Collection<MigrationField> fields = null;
        PsiElement element;
        element = getSymbol().getPsiElement();
        if (element instanceof RClass) {
            final Module module = ModuleUtilCore.findModuleForPsiElement(element);
            if (module != null) {
                fields = ActiveRecordModel.getFields(module, ((RClass) element));
            }
        }
        return fields;
    }

    @Override
    public RubyCompletionGrouping getGroupForMember(Symbol member) {
        // An empty table means it was cleared by a member query or never built, so it is rebuilt
        // here.
        if (myNameWithType2GroupTable.isEmpty()) {
            buildGroupsTable();
        }

        final String name = member.getName();
        if (name != null) {
            final GroupBySymbolType groupBySymbolType = myNameWithType2GroupTable.get(name);
            // A table entry applies only when the symbol type matches, so a column title groups
            // the reader title and the writer title= but not another kind of symbol with the same
            // name.
            final RubyCompletionGrouping group = groupBySymbolType == null ? null : groupBySymbolType.getGroup(member);
            if (group != null) {
                return group;
            } else if (name.equals("save") || getFindByPrefix(name) != null) {
                return RubyCompletionGrouping.RAILS_IMPORTANT_METHOD;
            }
        }
        return super.getGroupForMember(member);
    }

    /**
     * Pairs a completion group with the one symbol type it applies to.
     */
    private static class GroupBySymbolType {
        private final RubyCompletionGrouping myGroup;
        private final Type myType;

        GroupBySymbolType(final RubyCompletionGrouping group, final Type type) {
            myGroup = group;
            myType = type;
        }

        @Nullable
        public RubyCompletionGrouping getGroup(final Symbol symbol) {
            return symbol.getType() == myType ? myGroup : null;
        }
    }

    private void buildGroupsTable() {
        Collection<MigrationField> migrations = getMigrationFields();
        if (migrations != null) {
            for (MigrationField migration : migrations) {
                // Each column yields two entries: its name for the reader and name plus = for the
                // writer.
                myNameWithType2GroupTable.put(migration.getName(),
                        new GroupBySymbolType(RubyCompletionGrouping.RAILS_DB_FIELD_OR_ASSOCIATION, Type.FIELD_READER));
                myNameWithType2GroupTable.put(migration.getName() + "=",
                        new GroupBySymbolType(RubyCompletionGrouping.RAILS_DB_FIELD_OR_ASSOCIATION, Type.FIELD_WRITER));
            }
        }
        // Known finder method names are ranked as important instance methods; added after the
        // columns, they replace a column entry of the same name.
        for (String finder : RailsTypeProvider.ACTIVE_RECORD_FINDERS) {
            myNameWithType2GroupTable.put(finder,
                    new GroupBySymbolType(RubyCompletionGrouping.RAILS_IMPORTANT_METHOD, Type.INSTANCE_METHOD));
        }
    }

    @Nullable
    public static ActiveRecordType createActiveRecordType(@Nullable Symbol symbol) {
        // Returns null when no model symbol can be made from the given symbol.
        return ObjectUtils.doIfNotNull(RailsModelSymbol.createModelSymbol(symbol), ActiveRecordType::new);
    }

    @NotNull
    public static RType createTypeByDataType(@NotNull Project project, @Nullable String dataType) {

        // Unknown or null data types give the empty type; for example decimal maps to BigDecimal,
        // timestamp to ActiveSupport::TimeWithZone and text to String.
        if (dataType == null || !COLUMN_TYPES_SET.contains(dataType)) return REmptyType.INSTANCE;
        if (dataType.equals("bigint") || dataType.equals("integer")) return RTypeFactory.createIntType(project);
        if (dataType.equals("binary") || dataType.equals("string") || dataType.equals("text"))
            return RTypeFactory.createStringType(project);
        if (dataType.equals("boolean")) return RTypeFactory.createBoolType(project);
        if (dataType.equals("date")) return RTypeFactory.createTypeByFQN(project, "Date");
        if (dataType.equals("datetime") || dataType.equals("time") || dataType.equals("timestamp"))
            return RTypeFactory.createTypeByFQN(project, "ActiveSupport::TimeWithZone");
        if (dataType.equals("decimal") || dataType.equals("numeric")) return RTypeFactory.createTypeByFQN(project, "BigDecimal");
        if (dataType.equals("float")) return RTypeFactory.createFloatType(project);
        return REmptyType.INSTANCE;
    }

    /**
     * Splits a typed finder name into its prefix and the column names joined by _and_, then, given
     * fields, finds how many leading columns are real.
     */
    private class FindByCompletionPrefix {
        @NotNull
        private final List<String> myColumnsInPrefix;
        /**
         * Count of leading columns confirmed by validateColumns; decides whether the next column
         * needs an _and_ joint.
         */
        private int myCompleteColumnsInPrefix;
        private String myPrefixOfCompleteColumns;
        private String myFindByPrefix;
        @NonNls
        private static final String AND_INFIX = "_and_";

        public FindByCompletionPrefix() {
            myColumnsInPrefix = new ArrayList<>();
            myCompleteColumnsInPrefix = 0;
            myPrefixOfCompleteColumns = null;
        }

        public void parsePrefix(String prefix, @Nullable Collection<MigrationField> fields) {
            myFindByPrefix = getFindByPrefix(prefix);
            if (myFindByPrefix != null) {
                // find_by_name_and_age leaves the tail name_and_age, which splits into name and
                // age; an empty tail adds no column, while a trailing partial word such as
                // find_by_na still adds na.
                String prefixTail = prefix.substring(myFindByPrefix.length());
                if (prefixTail.length() > 0) {
                    int pos;
                    while ((pos = prefixTail.indexOf(AND_INFIX)) >= 0) {
                        myColumnsInPrefix.add(prefixTail.substring(0, pos));
                        prefixTail = prefixTail.substring(pos + AND_INFIX.length());
                    }
                    myColumnsInPrefix.add(prefixTail);
                }

                // test all columns if it has any fields.
                if (fields != null) {
                    validateColumns(fields);
                }
            }
        }

        public String getPrefixOfCompleteColumns() {
            return myPrefixOfCompleteColumns;
        }

        /**
         * With validated columns the next column follows an _and_ after them, or comes straight
         * after the bare prefix when none were valid; without a finder prefix all finder prefixes
         * are offered.
         */
        public List<String> getPrefixesForField() {
            if (myPrefixOfCompleteColumns != null) {
                if (myCompleteColumnsInPrefix > 0) {
                    return Collections.singletonList(myPrefixOfCompleteColumns + AND_INFIX);
                }
                return Collections.singletonList(myPrefixOfCompleteColumns);
            }

            return getFinderPrefixes();
        }

        private void validateColumns(Collection<MigrationField> fields) {
            // Starts from the finder prefix and appends valid columns until the first unknown one;
            // for find_by_name_and_xy with a name field the result is find_by_name with a count of
            // one.
            myPrefixOfCompleteColumns = myFindByPrefix;
            for (String col : myColumnsInPrefix) {
                if (!isCorrectColumn(fields, col)) {
                    break;
                }

                if (myCompleteColumnsInPrefix > 0) {
                    myPrefixOfCompleteColumns += AND_INFIX;
                }
                myPrefixOfCompleteColumns += col;
                myCompleteColumnsInPrefix++;
            }
        }

        /**
         * Linear scan over the fields comparing names exactly.
         */
        private boolean isCorrectColumn(Collection<MigrationField> fields, String col) {
            for (MigrationField field : fields) {
                if (col.equals(field.getName())) {
                    return true;
                }
            }
            return false;
        }

        public
        @NotNull
        List<String> getColumnsInPrefix() {
            return myColumnsInPrefix;
        }
    }

    /**
     * Synthetic finder method whose arguments mirror the columns named in its name.
     */
    public static class DynamicFinder extends RTypedSyntheticSymbol {
        public DynamicFinder(Project project, @Nullable final String name, final Type type, @Nullable final Symbol parent,
                             @NotNull RType returnType, @NotNull List<String> columns) {
            super(project, name, type, parent, returnType, createArgumentInfos(columns));
        }

        /**
         * One simple argument per column in name order, then a hash argument named options; a name
         * with no columns still gets the options hash.
         */
        private static List<ArgumentInfo> createArgumentInfos(List<String> columns) {
            List<ArgumentInfo> result = new ArrayList<>();
            for (String column : columns) {
                result.add(new ArgumentInfo(column, ArgumentInfo.Type.SIMPLE));
            }
            result.add(new ArgumentInfo("options", ArgumentInfo.Type.HASH));
            return result;
        }
    }
}
