/*
 * Supplies RSpec-aware symbol resolution to the Ruby code-insight engine. getAccessContext and
 * getSymbolScope first gate on shouldUseRSpecSupportFor and then locate the covering example or
 * example-group block. getSymbolScope passes that block to findCorrespondingExampleGroup, which
 * picks a context symbol: a Test::Unit class mixed with RSpec, a Rails group type taken from a
 * :type key or from the spec sub-folder, or a default group. createSymbolByContainer attaches
 * implicit mixins to a few well-known classes and modules. processDynamicSymbols re-exposes RR
 * matcher methods under an rr_ prefix and feeds dynamically registered matchers to the processor;
 * no state is shared beyond constants and the logger.
 */
package org.jetbrains.plugins.ruby.testing.rspec.codeInsight;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.model.RailsApp;
import org.jetbrains.plugins.ruby.ruby.codeInsight.RubyFQNUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.RubySymbolProviderBase;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Types;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.FQN;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.PsiElementSymbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolProcessor;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.util.SymbolHierarchy;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.v2.ClassModuleSymbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.v2.ClassModuleSymbolWithMixins;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.v2.SymbolPsiProcessor;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.Context;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPossibleCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.assoc.RAssoc;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.RSymbol;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RCompoundStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modules.RModule;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RAssocList;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.indexes.RubyDynamicMethodsDeclarationsIndex;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RBlockCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RCodeBlock;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RConstant;
import org.jetbrains.plugins.ruby.testing.rspec.RSpecUtil;
import org.jetbrains.plugins.ruby.testing.rspec.codeInsight.symbols.RSpecExampleGroupContextSymbol;
import org.jetbrains.plugins.ruby.testing.rspec.codeInsight.symbols.RSpecExampleGroupUtil;
import org.jetbrains.plugins.ruby.testing.testunit.RTestUnitUtil;

public class RSpecSymbolProvider extends RubySymbolProviderBase {

    /**
     * Used only to warn about dynamic "Matchers" declarations that are not calls.
     */
    private static final Logger LOG = Logger.getInstance(RSpecSymbolProvider.class);

    /**
     * Prepended to the names of RR::Adapters::RRMethods children when they are exposed, and
     * stripped from a requested name before those children are searched.
     */
    private static final String PREFIX_RR = "rr_";

    public static final String RSPEC_1x_EXAMPLE_METHODS_MODULE_FQN = "Spec::Example::ExampleMethods";
    public static final String RSPEC_1x_EXAMPLE_GROUP_METHODS_MODULE_FQN = "Spec::Example::ExampleGroupMethods";
    public static final String DEFAULT_RSPEC_EXAMPLE_GROUP_CLASS_FQN = "RSpec::Core::ExampleGroup";
    /**
     * Fallback class for the Test::Unit + RSpec mix when no enclosing class is available.
     */
    private static final String DEFAULT_TUNIT_RSPEC_EXAMPLE_GROUP_CLASS_FQN = "Test::Unit::TestCase";
    public static final String RSPEC_1x_MATCHERS_MODULE_FQN = "Spec::Matchers";
    public static final String RSPEC_2x_MATCHERS_MODULE_FQN = "RSpec::Matchers";
    public static final String DEFAULT_RAILS_RSPEC_1X_EXAMPLE_GROUP_CLASS_FQN = "ActiveSupport::TestCase";
    public static final String ACTION_CONTROLLER_TESTCASE_FQN = "ActionController::TestCase";
    public static final String RSPEC_2x_EXAMPLE_GROUP = "ExampleGroup";
    /**
     * Module whose method children are re-exposed by processDynamicSymbols with the rr_ prefix.
     */
    private static final String RR_ARGS_MATCHERS_METHODS_FQN = "RR::Adapters::RRMethods";

    public static final String RSPEC_MOCKING_FR_METHODS_FQN = "RSpec::Mocks::ExampleMethods";
    public static final String RSPEC_1x_MOCK_FRAMEWORK_ADAPTER_FQN = "Spec::Adapters::MockFramework";
    public static final String RSPEC_2x_MOCK_FRAMEWORK_ADAPTER_FQN = "RSpec::Core::MockFrameworkAdapter";

    @Override
    public Context getAccessContext(@NotNull PsiElement element) {
        RPsiElement rPsiElement = RubyPsiUtil.getCoveringRPsiElement(element);
        if (rPsiElement == null) {
            return null;
        }
        if (!shouldUseRSpecSupportFor(rPsiElement)) {
            return null;
        }
        // RSpec within spec files always allows access to private parts :
        if (RSpecUtil.getSimpleCoveringExampleOrBeforeAfterScope(element) != null) {
            return Context.INSTANCE_PRIVATE;
        }
        if (RSpecUtil.getSimpleCoveringExampleGroupScope(element) != null) {
            return Context.CLASS_PRIVATE;
        }
        return null;
    }

    @Override
    public Symbol createSymbolByContainer(@NotNull RContainer container, @NotNull FQN fqnPath, @Nullable Symbol parent) {
        if (!(container instanceof RClass) && !(container instanceof RModule)) {
            return null;
        }
        Project project = container.getProject();
        String fqn = fqnPath.getFullPath();
        // Each mixin module is added only if it resolves in the project, and an empty list is
        // passed as null rather than empty.
        if (ACTION_CONTROLLER_TESTCASE_FQN.equals(fqn)) {
            // Add RSpec 1.x matchers, example methods and example group methods to functional tests:
            List<Symbol> implicitIncludes = new ArrayList<Symbol>(3);
            Symbol matchersModule = SymbolUtil.findConstantByFQN(project, Type.MODULE, RSPEC_1x_MATCHERS_MODULE_FQN, null);
            if (matchersModule != null) {
                implicitIncludes.add(matchersModule);
            }
            Symbol exampleMethodsModule = SymbolUtil.findConstantByFQN(project, Type.MODULE, RSPEC_1x_EXAMPLE_METHODS_MODULE_FQN, null);
            if (exampleMethodsModule != null) {
                implicitIncludes.add(exampleMethodsModule);
            }
            List<Symbol> implicitExtends = new ArrayList<Symbol>(2);
            Symbol exampleGroupMethodsModule = SymbolUtil.findConstantByFQN(project, Type.MODULE, RSPEC_1x_EXAMPLE_GROUP_METHODS_MODULE_FQN, null);
            if (exampleGroupMethodsModule != null) {
                implicitExtends.add(exampleGroupMethodsModule);
            }
            return new ClassModuleSymbolWithMixins(container, parent,
                    !implicitIncludes.isEmpty() ? implicitIncludes : null,
                    !implicitExtends.isEmpty() ? implicitExtends : null,
                    null
            );
        } else if (RSPEC_1x_EXAMPLE_METHODS_MODULE_FQN.equals(fqn)) {
            // When the 1.x mock adapter module cannot be found, the branch falls through to the
            // final null.
            Symbol mock = SymbolUtil.findConstantByFQN(project, Type.MODULE,
                    RSPEC_1x_MOCK_FRAMEWORK_ADAPTER_FQN, null);
            if (mock != null) {
                return new ClassModuleSymbolWithMixins(container, parent, Collections.singletonList(mock), null, null);
            }
        } else if ("Object".equals(fqn) || "Class".equals(fqn)) {
            // Object receives RSpec::Mocks::Methods and Class receives RSpec::Mocks::AnyInstance,
            // but only in a module whose setup uses the RSpec mocking framework.
            Module module = ModuleUtilCore.findModuleForPsiElement(container.getContainingFile());
            if (module == null || !RSpecMockingUtil.isRSpecMockingFrUsed(module)) {
                return null;
            }
            String mocksFqn = "Object".equals(fqn) ? "RSpec::Mocks::Methods" : "RSpec::Mocks::AnyInstance";
            Symbol mocks = SymbolUtil.findConstantByFQN(project, Type.MODULE, FQN.Builder.fromString(mocksFqn), null);
            if (mocks != null) {
                return new ClassModuleSymbolWithMixins(container, parent, Collections.singletonList(mocks), null, null);
            }
        }
        return null;
    }

    @Override
    public Symbol getSymbolScope(@NotNull PsiElement element) {
        RPsiElement rPsiElement = RubyPsiUtil.getCoveringRPsiElement(element);
        if (rPsiElement == null) {
            return null;
        }
        if (!shouldUseRSpecSupportFor(rPsiElement)) {
            return null;
        }
        VirtualFile file = RubyPsiUtil.getVirtualFileFromElement(rPsiElement);
        // Cannot be null here, because shouldUseRSpecSupportFor already returned false for
        // elements whose file has no virtual file.
        assert file != null;
        RPossibleCall exampleBlock = RSpecUtil.getSimpleCoveringExampleOrBeforeAfterScope(element);
        if (exampleBlock != null) {
            RBlockCall coveringExampleGroup = RSpecUtil.getSimpleCoveringExampleGroupScope(exampleBlock);
            return findCorrespondingExampleGroup(file, coveringExampleGroup, rPsiElement);
        } else {
            RBlockCall exampleGroupBlock = RSpecUtil.getSimpleCoveringExampleGroupScope(element);
            if (exampleGroupBlock != null) {
                return findCorrespondingExampleGroup(file, exampleGroupBlock, rPsiElement);   
            }
        }
        return null;
    }

    @Nullable
    private static Pair<RBlockCall, String> findGroupWithExplicitlySpecifiedType(@Nullable RBlockCall exampleBlock) {
        if (exampleBlock == null) {
            return null;
        }
        Ref<String> typeValueRef = new Ref<String>();
        RBlockCall currentGroup = exampleBlock;
        while (currentGroup != null) {
            if (isGroupTypeSpecified(currentGroup, typeValueRef)) {
                return Pair.create(currentGroup, typeValueRef.get());
            }
            currentGroup = RSpecUtil.getSimpleCoveringExampleGroupScope(currentGroup);
        }
        return null;
    }
    
    @Nullable
    public static String findGroupWithExplicitlyModuleLikeName(@Nullable RBlockCall exampleBlock) {
        if (exampleBlock == null) {
            return null;
        }
        
        RBlockCall currentGroup = exampleBlock;
        while (currentGroup != null) {
            RPossibleCall exampleGroupCall = currentGroup.getCall();
            if (exampleGroupCall instanceof RCall) {
                List<RPsiElement> argsList = ((RCall) exampleGroupCall).getArguments();
                RPsiElement groupName = argsList.size() > 0 ? argsList.get(0) : null;
                if (groupName instanceof RConstant) {
                    return groupName.getText();
                }
            }
            currentGroup = RSpecUtil.getSimpleCoveringExampleGroupScope(currentGroup);            
        }
        return null;
    }

    @Override
    public boolean processDynamicSymbols(@NotNull final Symbol symbol, final @Nullable RPsiElement element, @NotNull FQN fqn, @NotNull final SymbolPsiProcessor processor, final @Nullable PsiElement invocationPoint) {
        Project project = symbol.getProject();
        if (FQN.same(fqn, RR_ARGS_MATCHERS_METHODS_FQN)) {
            Symbol matchersMethods = SymbolUtil.findConstantByFQN(project, Type.MODULE, FQN.Builder.fromString(RR_ARGS_MATCHERS_METHODS_FQN), null);
            if (matchersMethods != null) {
                // This is args matchers symbol:
                final String name;
                // A null name means all children are wanted. A requested "rr_anything" searches
                // for "anything", while a name without the prefix cannot match, so true is
                // returned at once.
                if (processor.getName() != null) {
                    if (!processor.getName().startsWith(PREFIX_RR)) {
                        // Name is specified but doesn't start with prefix, there are no args matcher for such symbol:
                        return true;
                    }
                    name = processor.getName().substring(PREFIX_RR.length());
                } else {
                    name = null;
                }
                SymbolProcessor symbolProcessor = new SymbolProcessor() {
                    @Override
                    public String getName() {
                        return name;
                    }

                    @Override
                    @Nullable
                    public PsiElement getInvocationPoint() {
                        return invocationPoint;
                    }

                    @Override
                    public boolean process(@NotNull Symbol method) {
                        // Children that are not methods (constants, nested modules) are skipped
                        // without stopping the walk.
                        if (!Types.METHODS.contains(method.getType())) {
                            return true;
                        }
                        PsiElement psiElement = method.getPsiElement();
                        assert psiElement != null;
                        // The method's PSI element is wrapped under the prefixed name as an
                        // instance method whose parent is the queried symbol.
                        return processor.process(new PsiElementSymbol(psiElement, PREFIX_RR + method.getName(), Type.INSTANCE_METHOD, symbol));
                    }
                };
                // Expose the symbol's methods with the rr_ prefix:
                SymbolHierarchy.processSymbolChildren(symbol, symbolProcessor);
            }
            return true;
        }
        // If it is RSpec Matchers module class symbol we need to process its dynamically registered matchers registrations:
        if (symbol instanceof ClassModuleSymbol && "Matchers".equals(symbol.getName())) {
            // The name test matches both Spec::Matchers and RSpec::Matchers, since only the simple
            // name is compared. The index is queried under the key "Matchers" across the whole
            // project scope, including libraries.
            GlobalSearchScope scope = GlobalSearchScope.allScope(project);
            Collection<RPsiElement> dynamicRegistrations = RubyDynamicMethodsDeclarationsIndex.find(project, "Matchers", scope);
            for (RPsiElement declaration : dynamicRegistrations) {
                if (declaration instanceof RCall) {
                    RCall declarationCall = ((RCall) declaration);
                    RubyCallType<?> callType = declarationCall.getCallType();
                    // Each registration call's call type decides what symbols it contributes; a
                    // false from it stops the remaining registrations.
                    if (!callType.process(processor, symbol, declarationCall, invocationPoint)) {
                        return false;
                    }
                } else {
                    LOG.warn("Unexpected dynamic method declaration: " + declaration.getClass().getName() + ". Content:\n" + declaration.getText());
                }
            }
        }
        return true;
    }

    /**
     * Scans the group call's arguments for a :type pair, either as bare hash arguments or inside
     * an explicit hash that is the last argument. A hash in any other position is ignored, and
     * once the trailing hash is scanned the answer is final. For describe User, :type => :model,
     * the ref receives the text of :model.
     */
    public static boolean isGroupTypeSpecified(@NotNull RBlockCall coveringExampleGroup, Ref<String> typeValueRef) {
        RPossibleCall possibleCall = coveringExampleGroup.getCall();
        if (possibleCall instanceof RCall) {
            RCall call = (RCall) possibleCall;
            List<RPsiElement> args = call.getArguments();
            for (RPsiElement arg : args) {
                if (arg instanceof RAssoc) {
                    if (setIfIsTypeAssocKey(arg, typeValueRef)) {
                        return true;
                    }
                } else if (arg instanceof RAssocList && arg == args.get(args.size() - 1)) {
                    // Explicit last hash. Type specification may be there:
                    RAssocList rAssocList = (RAssocList) arg;
                    List<RPsiElement> elements = rAssocList.getElements();
                    for (RPsiElement assoc : elements) {
                        if (setIfIsTypeAssocKey(assoc, typeValueRef)) {
                            return true;
                        }
                    }
                    return false;
                }
            }
        }
        return false;
    }

    @Nullable
    private static RSpecExampleGroupContextSymbol findCorrespondingExampleGroup(@NotNull VirtualFile file, @Nullable RBlockCall exampleGroup, @NotNull RPsiElement rPsiElement) {
        Project project = rPsiElement.getProject();
        RClass containingRClass = RubyPsiUtil.getContainingRClass(rPsiElement);
        // File-name checks are skipped here; only the class shape and whether RSpec support is
        // loaded for the file decide.
        if (containingRClass != null && RTestUnitUtil.isUnitTestCaseLikeClassWithoutFileNameCheck(containingRClass) &&
                RSpecUtil.isTestUnitWithRSpecSupportLoaded(project, rPsiElement.getContainingFile())) {
            // Test::Unit + RSpec mix scenario :
            return getDefaultTUnitExampleGroupContext(project, containingRClass);
        }
        Module module = ModuleUtilCore.findModuleForPsiElement(rPsiElement);
        RailsApp app = module != null ? RailsApp.fromModule(module) : null;
        VirtualFile specsRoot = app != null ? app.getSpecTestsRoot() : null;
        RContainer container = PsiTreeUtil.getParentOfType(rPsiElement, RModule.class, RClass.class, RFile.class);
        // Files under the Rails spec root that are not Rails test files get the plain default
        // context, not a Rails one.
        if (specsRoot != null && VfsUtilCore.isAncestor(specsRoot, file, false)) {
            if (!RSpecUtil.isRSpecRailsTestFile(project, file)) {
                return RSpecExampleGroupUtil.createDefaultExampleGroupContext(project, container);
            }
            // Examine controller, model etc ...
            // If type is explicitly specified use it:
            Pair<RBlockCall, String> blockAndType = findGroupWithExplicitlySpecifiedType(exampleGroup);
            // An explicit type on the nearest enclosing group takes priority over the folder, but
            // the group passed on is still the immediate one.
            if (blockAndType != null) {
                String type = blockAndType.getSecond();
                if (type != null) {
                    return RSpecExampleGroupUtil.getRailsExampleGroupByType(type, app, exampleGroup, container);
                }
            }
            // For spec/controllers/users_controller_spec.rb the category is "controllers", and one
            // trailing "s" is stripped to give the type "controller".
            String specFolderCategoryName = findSpecFileCategoryByLocation(file, specsRoot);
            if (!StringUtil.isEmpty(specFolderCategoryName)) {
                // e.g. controllers, models :
                String type = specFolderCategoryName.endsWith("s") ? specFolderCategoryName.substring(0, specFolderCategoryName.length() - 1) : specFolderCategoryName;
                return RSpecExampleGroupUtil.getRailsExampleGroupByType(type, app, exampleGroup, container);
            }
            // Can't guess example group for test file: return default example group type:
            return RSpecExampleGroupUtil.createRailsDefaultExampleGroupContext(project, container);
        }
        // Reached when there is no module, no Rails app, no spec root, or the file lies outside
        // that root.
        return RSpecExampleGroupUtil.createDefaultExampleGroupContext(project, container);
    }

    @Nullable
    private static String findSpecFileCategoryByLocation(VirtualFile file, VirtualFile specsRoot) {
        VirtualFile prevFolder;
        String specFolderCategoryName = null;
        VirtualFile current = file;
        while (current != null && !Comparing.equal(current, specsRoot)) {
            prevFolder = current.getParent();
            if (Comparing.equal(prevFolder, specsRoot)) {
                specFolderCategoryName = current.getName();
                break;
            }
            current = prevFolder;
        }
        return specFolderCategoryName;
    }

    @Nullable
    public static String getHelperSpecifiedByHelperNameCall(@NotNull RBlockCall exampleGroup) {
        RCodeBlock groupClosure = exampleGroup.getBlock();
        RCompoundStatement groupCmpSt = groupClosure.getCompoundStatement();
        List<RPsiElement> statements = groupCmpSt.getStatements();
        for (RPsiElement statement : statements) {
            if (statement instanceof RCall) {
                RCall call = (RCall) statement;
                String helperModuleFqn = RSpecImplicitRequiresProvider.getAttachedHelperModuleFqn(call);
                if (helperModuleFqn != null) {
                    return helperModuleFqn;
                }
            }
        }
        return null;
    }

    /**
     * Only a pair whose key is a Ruby symbol with text "type" matches, so a string key "type" does
     * not. A match stores the value text, or null when there is no value, and still returns true.
     */
    private static boolean setIfIsTypeAssocKey(@NotNull PsiElement element, @NotNull Ref<String> valueRef) {
        if (!(element instanceof RAssoc)) {
            return false;
        }
        RAssoc rAssoc = (RAssoc) element;
        RPsiElement key = rAssoc.getKey();
        if (key instanceof RSymbol) {
            String keyText = RubyPsiUtil.getElementText(key);
            if ("type".equals(keyText)) {
                RPsiElement value = rAssoc.getValue();
                valueRef.set(value != null ? RubyPsiUtil.getElementText(value) : null);
                return true;
            }
        }
        return false;
    }

    @Nullable
    private static RSpecExampleGroupContextSymbol getDefaultTUnitExampleGroupContext(Project project, @Nullable RClass containingRClass) {
        if (containingRClass == null) {
            RContainer container = RubyFQNUtil.findContainerByFQN(project, Type.CLASS.asSet(), FQN.of(DEFAULT_TUNIT_RSPEC_EXAMPLE_GROUP_CLASS_FQN), null);
            if (container instanceof RClass) {
                containingRClass = (RClass) container;
            }
        }
        if (containingRClass == null) {
            return null;
        }
        return new RSpecExampleGroupContextSymbol(containingRClass, null, null);
    }

    private static boolean isRSpecSupportEnabled(Module module) {
        // Null-tolerant wrapper so callers can pass a possibly missing module.
        return module != null && RSpecUtil.isRSpecSupportEnabled(module);
    }

    public static boolean shouldUseRSpecSupportFor(@NotNull RPsiElement rPsiElement) {
        // Requires RSpec support for the element's module and a virtual file for its containing
        // file. Then any one of three checks is enough: an RSpec test file, a file under a spec
        // directory, or a Test::Unit file using RSpec.
        if (!isRSpecSupportEnabled(ModuleUtilCore.findModuleForPsiElement(rPsiElement))) {
            return false;
        }
        PsiFile rFile = rPsiElement.getContainingFile();
        VirtualFile file = RubyPsiUtil.getVirtualFileFromElement(rFile);
        Project project = rPsiElement.getProject();
        if (file == null) {
            return false;
        }
        return RSpecUtil.isRSpecTestFile(project, file) || RSpecUtil.underSpecDirectory(file) ||
                RSpecUtil.isTestUnitWithRSpecFile(project, rFile);
    }
}
