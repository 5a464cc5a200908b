/*
 * Builds the Ruby-side member view of a Java class for JRuby code insight, answering both "list
 * all members" and "find the member with this name" through one chain of source walkers. Each
 * walker feeds symbols to a Processor and returns false as soon as it stops, so a lookup ends at
 * the first match while a listing visits everything. Sources are inner classes, visible methods
 * (under their Java and Ruby-style names), fields, Ruby modules mixed into `java.*` classes along
 * the supertype graph, `InterfaceJavaProxy` methods for interfaces, and proxy methods. The shared
 * Context's Access picks class-side (static) or instance-side members, and the singleton
 * conversions swap only that access.
 */
package org.jetbrains.plugins.ruby.jruby.types;

import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.HierarchicalMethodSignature;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiField;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiModifier;
import com.intellij.psi.PsiSubstitutor;
import com.intellij.psi.search.FilenameIndex;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.Processor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.jruby.JRubyNameConventions;
import org.jetbrains.plugins.ruby.jruby.symbols.RJavaClassSymbol;
import org.jetbrains.plugins.ruby.jruby.symbols.RJavaClassTypeSymbol;
import org.jetbrains.plugins.ruby.jruby.symbols.RJavaFieldSymbol;
import org.jetbrains.plugins.ruby.jruby.symbols.RJavaMethodSymbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.MultiSymbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolProcessor;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.util.SymbolHierarchy;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.Access;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.Context;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RSingletonInstanceConvertableType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.impl.RClassType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modules.RModule;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.holders.utils.RContainerUtil;

public class RJavaClassType extends RAbstractJavaType implements RSingletonInstanceConvertableType {
  /**
   * Owner symbol passed to every method symbol built here, so each Java method points back to the
   * class it was found through.
   */
  @NotNull
  private final RJavaClassSymbol myClassSymbol;
  @NotNull
  private final PsiClass myClass;
  /**
   * Kept only to be carried over when the conversions and factories build a new type; member
   * lookup here never reads it.
   */
  @NotNull
  private final PsiSubstitutor mySubstitutor;
  /**
   * First segment of a qualified name that makes a class eligible for Ruby mixin modules in
   * `processMixinsForClass`.
   */
  @NonNls private static final String JAVA = "java";
  @NonNls
  private static final String INTERFACE_JAVA_PROXY = "InterfaceJavaProxy";

  private RJavaClassType(@NotNull final RJavaClassSymbol classSymbol,
                         @NotNull final PsiClass aClass,
                         @NotNull final Context context,
                         @NotNull PsiSubstitutor substitutor) {
    super(context);
    myClassSymbol = classSymbol;
    myClass = aClass;
    mySubstitutor = substitutor;
  }

  @NotNull
  public PsiClass getPsiClass() {
    return myClass;
  }

  @NotNull
  public PsiSubstitutor getSubstitutor() {
    return mySubstitutor;
  }

  @Override
  protected Project getProject() {
    return myClass.getProject();
  }

  @Override
  protected List<Symbol> createAllMembers(@NotNull final Predicate<Symbol> filter,
                                          final PsiElement invocationPoint) {
    // A PSI class that has become invalid yields no members instead of failing in the walkers
    // below.
    if (!myClass.isValid()) {
      return Collections.emptyList();
    }

    final ArrayList<Symbol> result = new ArrayList<>();

    // Always answers true, so every walker runs to the end and only the filter decides what is
    // kept.
    Processor<Symbol> processor = symbol -> {
      if (filter.test(symbol)) {
        result.add(symbol);
      }
      return true;
    };

    processInnerClassMessages(processor);
    processMethodMessages(processor);
    processFieldMessages(processor, null);
    processMixins(processor, null, invocationPoint);
    processRubyMethods(processor, null, invocationPoint);
    processProxyMethods(processor, null, invocationPoint);

    // The class-type symbol comes last in a listing, after proxy methods, while `getMemberForName`
    // offers it before proxy methods.
    processor.process(new RJavaClassTypeSymbol(myClass));

    return result;
  }

  private boolean processInnerClassMessages(final Processor<Symbol> processor) {
    // Inner classes are members only on the class side; an instance-only context skips them all.
    if (myContext.getAccess().acceptClass()) {
      for (final PsiClass innerClass : myClass.getAllInnerClasses()) {
        if (!processor.process(new RJavaClassSymbol(innerClass))) {
          return false;
        }
      }
    }
    return true;
  }

  private boolean processMethodMessages(final Processor<Symbol> processor) {
    final Collection<HierarchicalMethodSignature> signatures = myClass.getVisibleSignatures();

    for (final HierarchicalMethodSignature signature : signatures) {
      final PsiMethod method = signature.getMethod();

      // Constructors are never listed as methods; they are reached only through the name `new` in
      // `getMemberForName`.
      if (!method.isConstructor()) {
        if (checkContext(method.hasModifierProperty(PsiModifier.STATIC))) {
          String name = method.getName();
          // Each method is offered first under its Java name, then once more under every name
          // `JRubyNameConventions` gives for it, all pointing at the same PsiMethod.
          if (!processor.process(new RJavaMethodSymbol(method, name, myClassSymbol))) {
            return false;
          }

          for (String rubyName : JRubyNameConventions.getRubyNames(name)) {
            if (!processor.process(new RJavaMethodSymbol(method, rubyName, myClassSymbol))) {
              return false;
            }
          }
        }
      }
    }

    return true;
  }

  private boolean processFieldMessages(final Processor<Symbol> processor, @Nullable final String name) {
    final PsiField[] fields = myClass.getAllFields();
    // An uppercase lookup name also admits static fields on instance-side access, so with name
    // "FOO" a static constant is found from either side. With a null name (listing all members)
    // the flag is false and static-ness alone decides.
    final boolean isUppercase = name != null && StringUtil.isUpperCase(name);
    for (final PsiField field : fields) {
      final boolean isStatic = field.hasModifierProperty(PsiModifier.STATIC);
      // With name "FOO" and instance-side access, a static field passes through the uppercase test
      // even though `checkContext(true)` is false there.
      if (isUppercase && isStatic || checkContext(isStatic)) {
        if (!processor.process(new RJavaFieldSymbol(field))) {
          return false;
        }
      }
    }
    return true;
  }

  private boolean processRubyMethods(final Processor<Symbol> processor,
                                     @Nullable final String name,
                                     final PsiElement invocationPoint) {
    // Only interfaces borrow the Ruby methods of the `InterfaceJavaProxy` class, looked up by FQN
    // and narrowed to the current context.
    if (myClass.isInterface()) {
      // add Ruby methods from InterfaceJavaProxy
      final Symbol symbol =
        SymbolUtil.getSymbolRepresentingContext(SymbolUtil.findConstantByFQN(myClass.getProject(),
                                                                             Type.CLASS,
                                                                             INTERFACE_JAVA_PROXY,
                                                                             null),
                                                myContext);
      if (symbol != null) {
        return SymbolHierarchy.processSymbolChildren(symbol, new SymbolProcessor() {
          @Override
          public boolean process(final Symbol symbol) {
            return processor.process(symbol);
          }

          @Override
          public String getName() {
            return name;
          }

          @Override
          public PsiElement getInvocationPoint() {
            return invocationPoint;
          }
        });
      }
    }
    return true;
  }

  @Override
  @Nullable
  public Symbol getMemberForName(@NotNull String name,
                                 @NotNull Predicate<Symbol> filter,
                                 PsiElement invocationPoint) {
    ProgressManager.checkCanceled();
    if (!myClass.isValid()) {
      return null;
    }
    // `new` bypasses the walkers: every constructor becomes a method symbol, and a class with no
    // declared constructors is represented by its own class symbol.
    if (name.equals("new")) {
      final List<Symbol> result = new ArrayList<>();
      final PsiMethod[] constructors = myClass.getConstructors();
      if (constructors.length != 0) {
        for (PsiMethod method : constructors) {
          result.add(new RJavaMethodSymbol(method, myClassSymbol));
        }
      }
      else {
        result.add(new RJavaClassSymbol(myClass));
      }
      return MultiSymbol.of(result.toArray(new Symbol[0]));
    }


    final Ref<Symbol> result = new Ref<>();

    // Records a symbol whose name equals the lookup name and returns false once one is set, so
    // every walker stops after the first match; with name "size", a Java method `size` found by
    // `processMethodMessages` ends the search before fields are visited.
    Processor<Symbol> processor = symbol -> {
      if (name.equals(symbol.getName())) {
        result.set(symbol);
      }
      return result.isNull();
    };

    // Each walker returns false only when the processor stopped it, so a false here means the
    // match is already in `result`.
    if (!processInnerClassMessages(processor)) {
      return result.get();
    }

    if (!processMethodMessages(processor)) {
      return result.get();
    }

    // Unlike the listing, the lookup passes the name so uppercase static constants are found from
    // the instance side too.
    if (!processFieldMessages(processor, name)) {
      return result.get();
    }


    if (!processMixins(processor, name, invocationPoint)) {
      return result.get();
    }

    if (!processRubyMethods(processor, name, invocationPoint)) {
      return result.get();
    }

    if (!processor.process(new RJavaClassTypeSymbol(myClass))) {
      return result.get();
    }

    if (!processProxyMethods(processor, name, invocationPoint)) {
      return result.get();
    }

    // Every source was exhausted without a name match.
    return null;
  }

  private boolean processMixins(final Processor<Symbol> processor,
                                @Nullable final String name,
                                final PsiElement invocationPoint) {
    // A fresh visited set per call keeps each lookup's walk independent.
    return processMixinsRecursive(myClass, new HashSet<>(), processor, name, invocationPoint);
  }

  private boolean processMixinsRecursive(final PsiClass aClass,
                                         final Set<PsiClass> processed,
                                         final Processor<Symbol> processor,
                                         final String name,
                                         final PsiElement invocationPoint) {
    // Marking the class before visiting its supertypes keeps an interface reachable along several
    // paths (or a cyclic hierarchy) from being walked twice.
    processed.add(aClass);

    boolean result = processMixinsForClass(aClass, processor, name, invocationPoint);

    if (!result) {
      return false;
    }

    // Walks depth-first through superclasses and interfaces, so mixins of the class itself come
    // before those of its ancestors.
    for (final PsiClass superClass : aClass.getSupers()) {
      if (!processed.contains(superClass)) {
        result = processMixinsRecursive(superClass, processed, processor, name, invocationPoint);
        if (!result) {
          return false;
        }
      }
    }

    return true;
  }

  private boolean processMixinsForClass(final PsiClass aClass, final Processor<Symbol> processor, final String name, final PsiElement invocationPoint) {
    final String qName = aClass.getQualifiedName();
    // Anonymous and local classes have no qualified name and contribute no mixins.
    if (qName == null) {
      return true;
    }

    final String[] nameComponents = qName.split("\\.");
    if (nameComponents[0].equals(JAVA)) {
      // For `java.util.ArrayList` this searches for files named `java.util.rb` and then a module
      // named `ArrayList` in them.
      final String packageFile = qName.substring(0, qName.lastIndexOf('.')) + ".rb";
      final PsiFile[] files = FilenameIndex.getFilesByName(getProject(), packageFile, GlobalSearchScope.allScope(getProject()));
      for (final PsiFile psiFile : files) {
        if (psiFile instanceof RFile) {
          final RFile file = (RFile) psiFile;
          final RModule module = RContainerUtil.getModuleByName(file, nameComponents[nameComponents.length - 1]);
          final Symbol symbol = module != null ? SymbolUtil.getSymbolByContainer(module) : null;

          if (symbol != null) {
            // The module symbol itself is offered before its children, so a lookup for the
            // module's own name stops here.
            if (!processor.process(symbol)) {
              return false;
            }

            final Symbol targetSymbol = SymbolUtil.getSymbolRepresentingContext(symbol, myContext);
            if (targetSymbol != null) {
              // Once a module with a context symbol is found, its children decide the return value
              // and any further matching files are not visited.
              return SymbolHierarchy.processSymbolChildren(targetSymbol,
                                                           new SymbolProcessor() {
                                                             @Override
                                                             public boolean process(final Symbol symbol) {
                                                               return processor.process(symbol);
                                                             }

                                                             @Override
                                                             public String getName() {
                                                               return name;
                                                             }

                                                             @Override
                                                             public PsiElement getInvocationPoint() {
                                                               return invocationPoint;
                                                             }
                                                           });
            }
          }
        }
      }
    }

    return true;
  }

  /**
   * Instance access admits non-static members and class access admits static ones; a context
   * accepting both admits either, and one accepting neither admits none.
   */
  private boolean checkContext(boolean hasStaticModifier) {
    final Access access = myContext.getAccess();
    return access.acceptInstance() && !hasStaticModifier || access.acceptClass() && hasStaticModifier;
  }

  @Override
  public String getName() {
    // Null for classes without a qualified name, such as anonymous ones.
    return myClass.getQualifiedName();
  }

  @Override
  public String getPresentableName() {
    return myClass.getName();
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    // Only the class and the parent's state take part, so types over the same class with different
    // substitutors or owner symbols compare equal; `hashCode` uses the same fields.
    if (!super.equals(o)) return false;
    final RJavaClassType type = (RJavaClassType)o;
    return Objects.equals(myClass, type.myClass);
  }

  @Override
  public int hashCode() {
    return Objects.hash(super.hashCode(), myClass);
  }

  @NotNull
  @Override
  public RType convertToNotSingletonType() {
    // Already instance-side types are returned as is; otherwise a copy keeps the visibility and
    // switches access to INSTANCE.
    if (myContext.getAccess().acceptInstance()) {
      return this;
    }
    final Context context = Context.create(myContext.getVisibility(), Access.INSTANCE);
    return new RJavaClassType(myClassSymbol, myClass, context, mySubstitutor);
  }

  @NotNull
  @Override
  public RType convertToSingletonTypeIfPossible() {
    if (myContext.getAccess().acceptClass()) {
      return this;
    }
    final Context context = Context.create(myContext.getVisibility(), Access.CLASS);
    return new RJavaClassType(myClassSymbol, myClass, context, mySubstitutor);
  }

  @NotNull
  public static RType createClassOrInstanceTypeDependingOnContext(@NotNull final RJavaClassSymbol classSymbol,
                                                                  @NotNull final PsiClass psiClass,
                                                                  @NotNull final Context context,
                                                                  @NotNull final PsiSubstitutor substitutor) {
    RJavaClassType classOriginalType = new RJavaClassType(classSymbol, psiClass, context, substitutor);
    // Class-side access wraps the Java type in an RClassType; any other access returns the bare
    // instance type.
    return context.getAccess().acceptClass() ? new RClassType(classOriginalType) : classOriginalType;
  }

  @NotNull
  public static RType createClassOrInstanceTypeDependingOnContext(@NotNull final RJavaClassSymbol classSymbol,
                                                                  @NotNull final PsiClass psiClass, @NotNull Context context) {
    // Uses the empty substitutor, so no generic type arguments are bound.
    return createClassOrInstanceTypeDependingOnContext(classSymbol, psiClass, context, PsiSubstitutor.EMPTY);
  }
}
