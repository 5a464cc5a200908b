/*
 * Resolves Rails and Mongoid association calls such as has_many or belongs_to, declared inside a
 * model, to the model classes they point to. processAssociations walks the children of a model
 * symbol and hands each association call, without repeats, to a processor; findAssociation and
 * findAndResolveAssociation build on that walk. resolveToModels first requires a module and an
 * available inflector, then resolveToModelsImpl tries, in order, the call's class name, its source
 * type, a through chain, a polymorphic belongs_to and finally a name derived from the association
 * name. Through chains recurse via findAndResolve and share one visited set, so associations that
 * refer to each other end instead of looping. Candidate models are taken only from files under the
 * Rails app's models root.
 */
package org.jetbrains.plugins.ruby.rails.associations;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.CommonProcessors;
import com.intellij.util.ObjectUtils;
import com.intellij.util.Processor;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collections;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.associations.AssociationsCallTypes;
import org.jetbrains.plugins.ruby.mongoid.MongoidCallTypeProvider;
import org.jetbrains.plugins.ruby.rails.InflectorService;
import org.jetbrains.plugins.ruby.rails.codeInsight.RailsCallTypeProvider;
import org.jetbrains.plugins.ruby.rails.codeInsight.callTypes.AssociationCallType;
import org.jetbrains.plugins.ruby.rails.lang.psi.stubs.indexes.RailsPolymorphicAssociationRefereeIndex;
import org.jetbrains.plugins.ruby.rails.model.RailsApp;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.FQN;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.ArgumentFakePsiElement;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolProcessor;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.util.SymbolScopeUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modules.RModule;
import org.jetbrains.plugins.ruby.ruby.lang.psi.indexes.RubyClassModuleNameIndex;
import org.jetbrains.plugins.ruby.ruby.lang.psi.indexes.RubyInheritanceIndex;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallType;
import org.jetbrains.plugins.ruby.utils.NamingConventions;

public final class AssociationsUtil {
  private AssociationsUtil() {
  }

  @Nullable
  public static RCall findAssociation(@NotNull Symbol modelSymbol, @NotNull String name, @Nullable PsiElement invocationPoint) {
    // The first accepted call makes the processor return false, which ends the symbol walk early.
    CommonProcessors.FindFirstProcessor<RCall> finder = new CommonProcessors.FindFirstProcessor<>();
    processAssociations(modelSymbol, name, invocationPoint, finder);
    return finder.getFoundValue();
  }

  @NotNull
  public static Set<RClass> findAndResolveAssociation(@NotNull Symbol modelSymbol, @NotNull String name, @Nullable PsiElement invocationPoint) {
    RCall association = findAssociation(modelSymbol, name, invocationPoint);
    // An unknown association name gives an empty set rather than null.
    if (association == null) return Collections.emptySet();
    return resolveToModels(association);
  }

  @Nullable
  public static RClass resolveToModel(@NotNull RCall association) {
    // Several models come only from a polymorphic or through resolution, which collects into an
    // unordered set, so the model returned then is arbitrary.
    return ContainerUtil.getFirstItem(resolveToModels(association));
  }

  @NotNull
  public static Set<RClass> resolveToModels(@NotNull RCall association) {
    Module module = ModuleUtilCore.findModuleForPsiElement(association);
    if (module == null) return Collections.emptySet();
    InflectorService inflector = InflectorService.getInstance(module);
    // This gate runs before any strategy, so even a call with a class name resolves to nothing
    // when no inflector is available.
    if (inflector == null || !inflector.isInflectorAvailable()) {
      return Collections.emptySet();
    }
    // Each top-level resolution starts its own visited set, which the recursive steps then share.
    return resolveToModelsImpl(module, association, new HashSet<>());
  }

  public static boolean processAssociations(@NotNull Symbol modelSymbol,
                                            @Nullable PsiElement invocationPoint,
                                            @NotNull Processor<? super RCall> processor) {
    return processAssociations(modelSymbol, null, invocationPoint, processor);
  }

  public static boolean processAssociations(@NotNull Symbol modelSymbol,
                                            @Nullable String name,
                                            @Nullable PsiElement invocationPoint,
                                            @NotNull Processor<? super RCall> processor) {
    // More than one child symbol can lead back to the same call, and the wrapper passes each call
    // to the processor at most once.
    CommonProcessors.UniqueProcessor<? super RCall> uniqueProcessor = new CommonProcessors.UniqueProcessor<>(processor);
    return SymbolScopeUtil.processSymbolChildren(modelSymbol, new SymbolProcessor() {
      @Override
      public boolean process(@NotNull Symbol symbol) {
        // Lets the IDE abort a long walk over a large model.
        ProgressManager.checkCanceled();

        // Maps the symbol's PSI element back to the call it is an argument of; symbols that do not
        // come from a call argument give null and are skipped.
        RCall call = ArgumentFakePsiElement.getCallByArgument(symbol.getPsiElement());
        if (call != null && call.getCallType() instanceof AssociationCallType) {
          // A false result stops the whole walk and becomes the return value of
          // processAssociations.
          if (!uniqueProcessor.process(call)) {
            return false;
          }
        }
        return true;
      }

      @Override
      @Nullable
      public String getName() {
        // The overload without a name passes null here, so associations of every name are offered.
        return name;
      }

      @Override
      @Nullable
      public PsiElement getInvocationPoint() {
        return invocationPoint;
      }
    });
  }

  @NotNull
  private static Set<RClass> resolveToModelsImpl(@NotNull Module module, @NotNull RCall association, @NotNull Set<RCall> visited) {
    // stops cycles between associations that refer to each other
    if (!visited.add(association)) return Collections.emptySet();

    String associationName = AssociationCallType.getName(association);
    AssociationType associationType = getAssociationType(association);

    if (associationName == null) return Collections.emptySet();

    FQN className = AssociationCallType.getClassNameFqn(association);
    // A class name on the call takes precedence over every other strategy.
    if (className != FQN.INVALID) {
      return ContainerUtil.createMaybeSingletonSet(findModel(className, module));
    }

    FQN sourceType = AssociationCallType.getSourceTypeFqn(association);
    if (sourceType != FQN.INVALID) {
      return ContainerUtil.createMaybeSingletonSet(findModel(sourceType, module));
    }

    String through = AssociationCallType.getThrough(association);
    if (through != null) {
      // A through option on a type that does not allow it gives an empty result instead of falling
      // back to the name-based lookup.
      if (!associationType.allowsThrough()) return Collections.emptySet();
      String source = AssociationCallType.getSource(association);
      // Without a source option the association's own name is searched on each through model; for
      // has_many :tags, through: :taggings, taggings is resolved on this class, then tags, or tag
      // for has_many, is looked up on each resulting model.
      return resolveThrough(module, association, through, ObjectUtils.coalesce(source, associationName), visited);
    }
    // A polymorphic belongs_to collects the class around each index entry registered under this
    // association name; a module found there expands to the classes the inheritance index lists
    // under the module's full path.
    if (associationType == AssociationType.BELONGS_TO && AssociationCallType.isPolymorphic(association)) {
      Project project = module.getProject();
      GlobalSearchScope searchScope = association.getResolveScope();
      return RailsPolymorphicAssociationRefereeIndex.getElements(project, associationName, searchScope)
        .stream()
        .map(RubyPsiUtil::getContainingRClassOrModule)
        .flatMap(container -> {
          if (container instanceof RClass) return Stream.of((RClass)container);
          if (container instanceof RModule) {
            return RubyInheritanceIndex.find(project, container.getFQNWithNesting().getFullPath(), searchScope)
              .stream()
              .map(RubyPsiUtil::getContainingRClass)
              .filter(Objects::nonNull);
          }
          return Stream.empty();
        })
        .collect(Collectors.toSet());
    }

    // Singular types only camel-case the name, so author becomes Author; plural types go through
    // the inflector, so comments would classify to Comment.
    FQN name = isSingularAssociation(association) ? FQN.of(NamingConventions.toCamelCase(associationName)) : classify(module, associationName);
    if (name != FQN.INVALID) {
      return ContainerUtil.createMaybeSingletonSet(findModel(name, module));
    }

    return Collections.emptySet();
  }

  @Nullable
  public static String singularize(@NotNull Module module, @NotNull String name) {
    InflectorService service = InflectorService.getInstance(module);
    // Returns null when the module has no usable inflector.
    return service != null && service.isInflectorAvailable() ? service.singularize(name) : null;
  }

  @NotNull
  public static FQN classify(@NotNull Module module, @NotNull String name) {
    InflectorService service = InflectorService.getInstance(module);
    if (service != null && service.isInflectorAvailable()) {
      return FQN.ofNullable(service.classify(name));
    }
    return FQN.INVALID;
  }

  @NotNull
  private static Set<RClass> resolveThrough(@NotNull Module module,
                                            @NotNull RCall resolvee,
                                            @NotNull String through,
                                            @NotNull String source,
                                            @NotNull Set<RCall> visited) {
    // Two hops: the through association gives the intermediate models, and the source name is then
    // resolved on each of them.
    return findThroughModels(module, resolvee, through, visited).stream()
      .flatMap(model -> findAndResolve(module, resolvee, model, source, visited).stream())
      .collect(Collectors.toSet());
  }

  @NotNull
  public static Set<RClass> findThroughModels(@NotNull Module module,
                                              @NotNull RCall resolvee,
                                              @NotNull String through,
                                              @NotNull Set<RCall> visited) {
    // A resolvee outside any class has no through association to follow.
    RClass clazz = RubyPsiUtil.getContainingRClass(resolvee);
    return clazz != null
           ? findAndResolve(module, resolvee, clazz, through, visited)
           : Collections.emptySet();
  }

  @Nullable
  public static RClass findModel(@NotNull FQN modelFqn, @NotNull Module module) {
    RailsApp app = RailsApp.fromModule(module);
    VirtualFile models = app != null ? app.getModelsRoot() : null;
    // Without a Rails app or a models root no class can qualify.
    if (models == null) return null;

    // A caller FQN other than INVALID means the name is nested, as in Admin::User; then the full
    // nested FQN must match, while a plain User accepts any class of that short name.
    boolean isFqn = modelFqn.getCallerFQN() != FQN.INVALID;

    Project project = module.getProject();
    // The condition accepts only RClass elements, so the result is either null or an RClass.
    return (RClass)RubyClassModuleNameIndex.findOne(
      project,
      modelFqn.getShortName(),
      GlobalSearchScope.allScope(project),
      element -> {
        VirtualFile file = element.getContainingFile().getVirtualFile();
        // With the strict flag the file must lie below the models root, not be the root itself.
        if (element instanceof RClass && file != null && VfsUtilCore.isAncestor(models, file, true)) {
          RClass clazz = (RClass)element;
          if (isFqn) {
            Symbol symbol = SymbolUtil.getSymbolByContainer(clazz);
            return symbol != null && symbol.getFQNWithNesting().equals(modelFqn);
          }
          return true;
        }
        return false;
      }
    );
  }

  @NotNull
  private static Set<RClass> findAndResolve(@NotNull Module module,
                                            @NotNull RCall resolvee,
                                            @NotNull RClass clazz,
                                            @NotNull String associationName,
                                            @NotNull Set<RCall> visited) {
    Symbol modelSymbol = SymbolUtil.getSymbolByContainer(clazz);
    if (modelSymbol == null) {
      return Collections.emptySet();
    }

    // Keeps the first call that passes the match test and stops the walk.
    CommonProcessors.FindProcessor<RCall> finder = new CommonProcessors.FindProcessor<RCall>() {
      @Override
      protected boolean accept(@NotNull RCall call) {
        return isMatchingAssociationCall(module, resolvee, associationName, call);
      }
    };
    // The resolvee serves as the invocation point of the walk.
    processAssociations(modelSymbol, resolvee, finder);
    RCall candidate = finder.getFoundValue();

    // Recursing with the shared visited set lets a through association itself resolve through
    // further associations.
    return candidate != null
           ? resolveToModelsImpl(module, candidate, visited)
           : Collections.emptySet();
  }

  public static boolean isMatchingAssociationCall(@NotNull Module module,
                                                  @NotNull RCall resolvee,
                                                  @NotNull String source,
                                                  @NotNull RCall candidate) {
    RubyCallType<?> resolveeCallType = resolvee.getCallType();
    RubyCallType<?> candidateCallType = candidate.getCallType();
    // The candidate must have the resolvee's call type or be a belongs_to, so a has_many can pass
    // through a belongs_to on the intermediate model.
    if (candidateCallType != resolveeCallType && candidateCallType != RailsCallTypeProvider.BELONGS_TO_CALL) return false;

    boolean result = Comparing.strEqual(source, AssociationCallType.getName(candidate));

    // Only a has_many resolvee also matches the singular form, so source tags can match a
    // candidate named tag.
    result |= resolveeCallType == RailsCallTypeProvider.HAS_MANY_CALL &&
              Comparing.strEqual(singularize(module, source), AssociationCallType.getName(candidate));

    return result;
  }


  public static boolean isSingularAssociation(@NotNull RCall association) {
    return isSingularAssociation(getAssociationType(association));
  }

  public static boolean isSingularAssociation(@NotNull AssociationType associationType) {
    // Membership in the shared set of singular association types decides.
    return AssociationsCallTypes.SINGULAR_ASSOCIATIONS.contains(associationType);
  }

  @NotNull
  public static AssociationType getAssociationType(@NotNull RCall call) {
    RubyCallType<?> type = call.getCallType();
    if (type == RailsCallTypeProvider.HAS_ONE_CALL) {
      return AssociationType.HAS_ONE;
    }
    if (type == RailsCallTypeProvider.BELONGS_TO_CALL) {
      return AssociationType.BELONGS_TO;
    }
    if (type == RailsCallTypeProvider.HAS_AND_BELONGS_TO_MANY_CALL) {
      return AssociationType.HAS_AND_BELONGS_TO_MANY;
    }
    if (type == RailsCallTypeProvider.HAS_MANY_CALL) {
      return AssociationType.HAS_MANY;
    }
    if (type == MongoidCallTypeProvider.EMBEDS_MANY) {
      return AssociationType.EMBEDS_MANY;
    }
    if (type == MongoidCallTypeProvider.EMBEDS_ONE) {
      return AssociationType.EMBEDS_ONE;
    }
    if (type == MongoidCallTypeProvider.EMBEDDED_IN) {
      return AssociationType.EMBEDDED_IN;
    }
    return AssociationType.UNDEFINED;
  }

  @Nullable
  public static RPsiElement getAssociationNameElement(@NotNull RCall association) {
    // The first argument is the name element, for example :comments in has_many :comments; calls
    // of other types give null.
    return association.getCallType() instanceof AssociationCallType ? ContainerUtil.getFirstItem(association.getArguments()) : null;
  }

  public static boolean isAssociationCall(@Nullable PsiElement element) {
    // Null or any element that is not a call gives false.
    return element instanceof RCall && ((RCall)element).getCallType() instanceof AssociationCallType;
  }
}
