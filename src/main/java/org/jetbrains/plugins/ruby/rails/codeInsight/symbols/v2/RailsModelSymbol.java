/*
 * Wraps an ActiveRecord class as a Rails model symbol. Its children are the inherited ones plus
 * attribute symbols, one set per migration field, built using attribute-method calls from a stub
 * index whose keys match the FQNs of the class's ancestors. Implicit includes add the module from
 * includeRailsModule, ActiveStorage macros and ActionText::Attribute, except for vendored gem
 * files; implicit extends add only the first two. Static factories make a model symbol only when
 * ActiveRecordModel accepts the class and a RailsApp is found. processModels walks the subclasses
 * of ActiveRecord::Base.
 */
package org.jetbrains.plugins.ruby.rails.codeInsight.symbols.v2;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.stubs.StubIndex;
import com.intellij.util.ObjectUtils;
import com.intellij.util.Processor;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.codeInsight.indexes.RailsAttributeMethodFqnIndex;
import org.jetbrains.plugins.ruby.rails.migrations.MigrationField;
import org.jetbrains.plugins.ruby.rails.model.ActiveRecordModel;
import org.jetbrains.plugins.ruby.rails.model.RailsApp;
import org.jetbrains.plugins.ruby.rails.model.RailsModel;
import org.jetbrains.plugins.ruby.ruby.codeInsight.RubyOverrideImplementUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.scopes.RubyResolveScopeUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.FQN;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.util.ResolveAncestor;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.util.SymbolHierarchy;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.v2.ClassModuleSymbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.v2.SymbolPsiProcessor;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPossibleCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;

/**
 * Представляет собой модель Rails.
 */
public class RailsModelSymbol extends RailsClassModuleSymbol
        implements RSpecTestGenerator, TestUnitGenerator, MinitestGenerator {
    /** Имя генератора модели. */
    public static final String MODEL_NAME = "model";
    /** Имя команды генерации спецификации для RSpec. */
    private static final String RSPEC_MODEL = "rspec:model";
    /** @see RailsModelSymbol#RSPEC_MODEL */
    private static final String TEST_UNIT_MODEL = TEST_UNIT_PREFIX + MODEL_NAME;
    /** @see RailsModelSymbol#RSPEC_MODEL */
    private static final String MINITEST_MODEL = MODEL_NAME;

    /** Имя модуля ActiveStorage, подключаемого к модели. */
    public static final String ACTIVE_STORAGE_MODULE = "ActiveStorage::Attached::Macros";

    /** Имя модуля, добавляющего возможность работы с форматированным текстом. */
    private static final String ACTION_TEXT_ATTRIBUTE = "ActionText::Attribute";

    /** Родительский класс для моделей Rails. */
    public static final FQN ACTIVE_RECORD_BASE_FQN = FQN.of("ActiveRecord::Base");

    /**
     * @param app Приложение, в котором находится данное символ модели
     * @param rClass Ruby класс, представляющий эту модель
     */
    public RailsModelSymbol(@NotNull final RailsApp app, @NotNull final RClass rClass) {
        super(app, rClass);
    }

    /**
     * Returning true without calling the processor tells the caller to keep going while
     * contributing no route symbols.
     */
    @Override
    protected boolean processNamedRoutes(final Processor<Symbol> processor) {
        // Именованные пути у модели не обрабатываются
        return true;
    }

    @NotNull
    @Override
    public RClass getPsiElement() {
        // Narrows the inherited element to RClass so callers get the class directly; a null
        // element fails here with NullPointerException instead of further along.
        return (RClass) Objects.requireNonNull(super.getPsiElement());
    }

    @NotNull
    @Override
    public String getRSpecGeneratorName() {
        return RSPEC_MODEL;
    }

    @NotNull
    @Override
    public String getTestUnitGeneratorName() {
        // The identifier is the test-unit prefix plus the model generator name, so "test_unit:" +
        // "model" gives "test_unit:model".
        return TEST_UNIT_MODEL;
    }

    @Nullable
    @Override
    public String getShortName(@NotNull PsiFile file) {
        // The name comes from the model found in the given file, not from this symbol; a file that
        // RailsModel.fromFile cannot map yields null.
        final RailsModel model = RailsModel.fromFile(file);
        return model == null ? null : model.getRClass().getQualifiedName();
    }

    @NotNull
    @Override
    public String getMinitestGeneratorName() {
        // Unlike test-unit, the Minitest identifier has no prefix and is just "model".
        return MINITEST_MODEL;
    }

    /**
     * Добавляет специально для моделей такие дочерние Symbol'ы,
     * как атрибуты и прочие автогенеруемые методы
     *
     * @param processor Обработчик символов
     * @param invocationPoint Точка, в которой мы нходимся
     *
     * @return true, если все хорошо, false, если пора завершить обработку.
     */
    @Override
    public boolean processChildren(final SymbolPsiProcessor processor, final PsiElement invocationPoint) {
        // Inherited children go first; if the processor already asked to stop, the attribute
        // lookup, which queries the stub index and migrations, is skipped entirely.
        if (!super.processChildren(processor, invocationPoint)) {
            return false;
        }
        return processAttributeSymbols(invocationPoint, processor);
    }

    @NotNull
    @Override
    public Collection<Symbol> getImplicitIncludes() {
        final ArrayList<Symbol> result = new ArrayList<>();
        // Models declared in vendored gem files get no implicit includes at all. For the rest,
        // modules that cannot be resolved are simply left out, and the list order follows the
        // order of these calls.
        if (!myApp.isVendorGemFile(getPsiElement().getContainingFile())) {
            includeRailsModule(getProject(), result);
            includeActiveStorageModule(result);
            includeActionTextAttribute(result);
        }
        return result;
    }

    @NotNull
    @Override
    public Collection<Symbol> getImplicitExtends() {
        final ArrayList<Symbol> result = new ArrayList<>();
        // Unlike the includes, extends are added even for vendored gem files, and
        // ActionText::Attribute is not among them.
        includeRailsModule(getProject(), result);
        includeActiveStorageModule(result);
        return result;
    }

    @Override
    public String toString() {
        return "Model " + this.getName();
    }

    @NotNull
    private List<RPossibleCall> getAttributeMethods(@Nullable final PsiElement invocationPoint) {
        // Index lookups are limited to the resolve scope of the invocation point, so attribute
        // calls outside what that point can see are not collected.
        final GlobalSearchScope searchScope = RubyResolveScopeUtil.getGlobalSearchScope(invocationPoint, myProject);
        final List<ResolveAncestor> ancestors = SymbolHierarchy.getAncestorsCaching(this, invocationPoint);
        // Ancestor FQNs are gathered into a set so each index key below costs one membership
        // check.
        final Set<FQN> ancestorFqns =
                ContainerUtil.map2Set(ancestors, ancestor -> ancestor.getSymbol().getFQNWithNesting());
        final List<RPossibleCall> attributeMethodCalls = new ArrayList<>();

        // Every key of the index is checked, but elements are loaded only for keys naming an
        // ancestor. For example, if one ancestor has the FQN ApplicationRecord, only calls indexed
        // under the key "ApplicationRecord" are added; calls under unrelated classes are ignored.
        for (final String key : StubIndex.getInstance().getAllKeys(RailsAttributeMethodFqnIndex.KEY, myProject)) {
            if (ancestorFqns.contains(FQN.of(key))) {
                attributeMethodCalls.addAll(StubIndex.getElements(
                        RailsAttributeMethodFqnIndex.KEY,
                        key,
                        myProject,
                        searchScope,
                        RPossibleCall.class));
            }
        }

        return attributeMethodCalls;
    }

    /**
     * Добавляет модуль ActiveStorage::Attached::Macros, если он найден.
     *
     * @param result списко импортов
     */
    private void includeActiveStorageModule(@NotNull final ArrayList<Symbol> result) {
        // The lookup uses no invocation point; when the module is not found, nothing is added.
        Symbol activeStorageModule = SymbolUtil.findConstantByFQN(
                getProject(),
                Type.MODULE,
                FQN.Builder.fromString(ACTIVE_STORAGE_MODULE),
                null);
        if (activeStorageModule != null) {
            result.add(activeStorageModule);
        }
    }

    private void includeActionTextAttribute(@NotNull final List<Symbol> result){
        // Same pattern as the ActiveStorage lookup: a missing module leaves the list unchanged.
        Symbol actionTextAttribute = SymbolUtil.findConstantByFQN(
                getProject(),
                Type.MODULE,
                FQN.Builder.fromString(ACTION_TEXT_ATTRIBUTE),
                null);
        if(actionTextAttribute != null){
            result.add(actionTextAttribute);
        }
    }

    /**
     * Передаёт обработчику символы атрибутов модели
     */
    private boolean processAttributeSymbols(
            @Nullable final PsiElement invocationPoint,
            @NotNull final Processor<? super Symbol> processor) {
        // Attribute-method calls are collected once and shared by every field instead of being
        // looked up per field.
        final List<RPossibleCall> attributeMethods = getAttributeMethods(invocationPoint);
        for (final MigrationField field : ActiveRecordModel.determineFieldsInternal(getModule(), getPsiElement())) {
            for (final Symbol symbol : RailsActiveRecordAttributeSymbol.createAttributeSymbolsOf(
                    myProject,
                    this,
                    field,
                    attributeMethods)) {
                // A false from the processor stops both loops at once and is passed back, so
                // processChildren also returns false.
                if (!processor.process(symbol)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Возвращает символ модели, если данный класс является таковой, иначе null.
     *
     * @param clazz он же класс, к которому нужно попробовать применить
     *
     * @return символ модели или null
     */
    @Nullable
    public static Symbol createModelSymbol(@Nullable final RClass clazz) {
        // A null class or one ActiveRecordModel does not accept gives null; so does an accepted
        // class for which no RailsApp is found, because doIfNotNull skips the constructor.
        if (clazz != null && ActiveRecordModel.isActiveRecordClass(clazz)) {
            return ObjectUtils.doIfNotNull(RailsApp.fromPsiElement(clazz), app -> new RailsModelSymbol(app, clazz));
        }
        return null;
    }

    /**
     * Аналогично createModelSymbol(RClass), но принимает символ.
     *
     * @param symbol исходный символ
     * @return symbol, если он уже является моделью, символ модели для его класса либо null
     */
    @Nullable
    public static Symbol createModelSymbol(@Nullable final Symbol symbol) {
        // An existing model symbol is returned as is rather than rebuilt.
        if (symbol instanceof RailsModelSymbol) {
            return symbol;
        }
        // A class or module symbol whose element is not an RClass casts to null, and the RClass
        // overload then returns null.
        if (symbol instanceof ClassModuleSymbol) {
            return createModelSymbol(ObjectUtils.tryCast(symbol.getPsiElement(), RClass.class));
        }
        return null;
    }

    /**
     * Передаёт обработчику всех наследников ActiveRecord::Base, кроме ApplicationRecord.
     *
     * @param project проект, в котором ищем
     * @param invocationPoint точка вызова
     * @param processor обработчик
     */
    public static void processModels(
            @NotNull final Project project,
            @Nullable final PsiElement invocationPoint,
            @NotNull final Processor<? super Symbol> processor) {
        // If ActiveRecord::Base cannot be resolved from the invocation point, the processor is
        // never called.
        final Symbol activeRecordBaseSymbol = SymbolUtil.findConstantByFQN(project, ACTIVE_RECORD_BASE_FQN, invocationPoint);
        if (activeRecordBaseSymbol == null) {
            return;
        }
        for (final Symbol modelSymbol : RubyOverrideImplementUtil.getOverridingSymbols(activeRecordBaseSymbol)) {
            // ApplicationRecord is skipped without reaching the processor; any other subclass is
            // passed on, and the first false from the processor ends the walk.
            if (isAbstractClass(modelSymbol) || processor.process(modelSymbol)) {
                continue;
            }
            return;
        }
    }

    private static boolean isAbstractClass(@NotNull final Symbol symbol) {
        // Only a symbol whose nested FQN matches ApplicationRecord counts here; every other
        // subclass is treated as a concrete model.
        return FQN.same(symbol.getFQNWithNesting(), "ApplicationRecord");
    }
}
