/*
 * Registers the JRuby call types for import, java_import, include_class and include_package. The
 * first three share ImportRubyCallType, which resolves each qualified-name argument to a Java
 * class and offers it to symbol processors under both its full name and its short name.
 * include_package resolves its first argument to a package and offers every class in it, sorted by
 * name. During stub indexing, imported short names go into JRubyImportIndex. When a single string
 * argument is given, ImportRubyCallType builds JRubyStringImportReference objects instead of the
 * default references.
 */
package org.jetbrains.plugins.ruby.jruby.psi;

import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiPackage;
import com.intellij.psi.PsiReference;
import com.intellij.psi.stubs.IndexSink;
import com.intellij.util.Processor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.jruby.codeInsight.references.JRubyStringImportReference;
import org.jetbrains.plugins.ruby.jruby.codeInsight.references.StringImportReferenceUtil;
import org.jetbrains.plugins.ruby.jruby.symbols.JavaResolveUtil;
import org.jetbrains.plugins.ruby.jruby.symbols.RJavaClassSymbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.FQN;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPossibleCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.RBaseString;
import org.jetbrains.plugins.ruby.ruby.lang.psi.indexes.RubyInheritanceResolutionIndex;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.FQNCallType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallTypeProvider;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallTypeRegistry;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyEvalCallType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.RStubNamespaceElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.calls.RPossibleCallStub;

public class JRubyCallTypeProvider implements RubyCallTypeProvider {

  @NonNls
  private static final String JAVA_FAKE_MODULE = "Java";
  @NonNls
  private static final String IMPORT_COMMAND = "import";
  @NonNls
  private static final String JAVA_IMPORT_COMMAND = "java_import";
  @NonNls
  private static final String INCLUDE_CLASS_COMMAND = "include_class";
  @NonNls
  private static final String INCLUDE_PACKAGE_COMMAND = "include_package";

  public static final RubyCallType<List<FQN>> IMPORT_CALL = new ImportRubyCallType(IMPORT_COMMAND);

  /**
   * This constant is public because JRubyStringImportToDotReferenceIntention takes its command
   * name to build the text it reparses.
   */
  public static final RubyCallType<List<FQN>> JAVA_IMPORT_CALL = new ImportRubyCallType(JAVA_IMPORT_COMMAND);

  private static final RubyCallType<List<FQN>> INCLUDE_CLASS_CALL = new ImportRubyCallType(INCLUDE_CLASS_COMMAND);

  /**
   * Unlike the other three call types, include_package stores plain strings and is handled through
   * the eval call type machinery.
   */
  private static final RubyCallType<List<String>> INCLUDE_PACKAGE_CALL= new RubyEvalCallType(INCLUDE_PACKAGE_COMMAND) {

    @Override
    public boolean process(final Processor<Symbol> processor,
                           final Symbol context,
                           final RCall call,
                           final PsiElement invocationPoint) {
      final List<String> data = call.getData(this);
      // With no arguments there is nothing to offer, and returning true lets symbol processing
      // continue.
      if (data.isEmpty()) return true;
      final String fullName = data.get(0);
      // A null name, or a name that does not resolve to a PsiPackage, offers no symbols but still
      // returns true.
      final Object obj = fullName != null ? JavaResolveUtil.getPsiElement(context.getProject(), fullName) : null;
      if (obj instanceof PsiPackage) {
        List<PsiClass> classes = new ArrayList<>();
        Collections.addAll(classes, ((PsiPackage)obj).getClasses());
        // Sorting by class name makes the order in which symbols reach the processor stable.
        Collections.sort(classes, (o1, o2) -> Comparing.compare(o1.getName(), o2.getName()));
        for (PsiClass clazzz : classes) {
          final Symbol symbol = new RJavaClassSymbol(clazzz, clazzz.getName());
          // A false from the processor stops the loop and is passed up, so callers can stop early.
          if (!processor.process(symbol)) {
            return false;
          }
        }
      }

      return true;
    }

    @Override
    public void indexStub(RPossibleCallStub<?> stub, IndexSink sink) {
      super.indexStub(stub, sink);
      // In addition to the default indexing, the call's namespace FQN is recorded in the
      // inheritance resolution index.
      RubyInheritanceResolutionIndex.sink(RStubNamespaceElement.getFQNForStub(stub, ""), sink);
    }
  };

  @Override
  public void registerCallTypes(RubyCallTypeRegistry registry) {
    registry.registerCallTypes(IMPORT_CALL, JAVA_IMPORT_CALL, INCLUDE_CLASS_CALL, INCLUDE_PACKAGE_CALL);
  }

  public static boolean isJrubyImportCallType(@NotNull RubyCallType<?> type) {
    // Identity comparison against the three shared constants; include_package is deliberately not
    // counted as an import here.
    return type == IMPORT_CALL || type == JAVA_IMPORT_CALL || type == INCLUDE_CLASS_CALL;
  }

  public static final class ImportRubyCallType extends FQNCallType {

    public ImportRubyCallType(@NonNls @NotNull String commandName) {
      super(commandName);
    }

    @Override
    public boolean process(
        Processor<Symbol> processor, Symbol context, RCall call, PsiElement invocationPoint) {
      for (FQN qualifiedName : call.<List<FQN>>getData(this)) {
        final PsiElement clazz = getClassElement(context, qualifiedName);
        if (clazz instanceof PsiClass) {
          String fullName = qualifiedName.getShortName();
          // StringUtil.getShortName keeps the text after the last dot, so a name such as
          // java.util.List is also offered as List.
          String shortName = StringUtil.getShortName(fullName);
          final boolean fullNameResult = processor.process(new RJavaClassSymbol((PsiClass) clazz, fullName));
            final boolean shortNameResult = processor.process(new RJavaClassSymbol((PsiClass) clazz, shortName));
          // Both symbols are processed before either result is checked, and a false from either
          // one stops the loop.
          if (!fullNameResult || !shortNameResult) {
            return false;
          }
        }
      }
      return true;
    }

    @Override
    public Collection<? extends PsiReference> createReferences(RPossibleCall rCall, final List<RPsiElement> arguments) {
      // Import string references are only created for a call with exactly one argument that is a
      // string literal.
      final RPsiElement element = arguments.size() == 1 ? arguments.get(0) : null;
      if (element instanceof RBaseString) {
        final List<JRubyStringImportReference> references = new ArrayList<>();
        String content = ((RBaseString)element).getContent();
        if (!StringImportReferenceUtil.checkStringContent(content)) {
          // Content that fails the check yields no references at all, rather than falling back to
          // the superclass.
          return Collections.emptyList();
        }
        StringImportReferenceUtil.processImportString(content,
                                                      (prefix, value) -> {
                                                        references.add(new JRubyStringImportReference(rCall, (RBaseString) element,
                                                                                                      prefix, value));
                                                        return true;
                                                      });
        return references;
      }
      return super.createReferences(rCall, arguments);
    }

    private static PsiElement getClassElement(@NotNull Symbol context, @NotNull FQN qualifiedName) {
      List<String> path = qualifiedName.asList();
      // A leading "Java" segment is dropped before lookup, so a path like [Java, java, util, List]
      // is resolved as [java, util, List].
      if (!path.isEmpty() && JAVA_FAKE_MODULE.equals(path.get(0))) {
        path = path.subList(1, path.size());
      }
      return JavaResolveUtil.getPsiElement(context.getProject(), path, context.getPsiElement());
    }

    public String getDefinedName(final String arg) {
      return getClassName(arg);
    }

    public String getDefinedName(final FQN arg) {
      return arg.getShortName();
    }

    @Nullable
    private static String getClassName(@NotNull final String arg) {
      int i = arg.lastIndexOf('.');
      // For example "java.util.List" gives "List", while "List" (no dot), ".List" (dot at 0) and
      // "java.util." (trailing dot) all give null.
      return i > 0 && i < arg.length() - 1 ? arg.substring(i + 1) : null;
    }

    @Override
    public void indexStub(RPossibleCallStub<?> stub, IndexSink sink) {
      // Each FQN argument's short name is recorded under JRubyImportIndex.KEY; this override does
      // not call the superclass indexStub.
      for (FQN arg : stub.getCallData().getData(this)) {
        final String stubName = getDefinedName(arg);
        sinkClassModuleName(sink, stubName);
      }
    }

    private static void sinkClassModuleName(IndexSink sink, String stubName) {
      // Names that could not be derived are skipped, so null is never written as an index key.
      if (stubName == null) return;
      sink.occurrence(JRubyImportIndex.KEY, stubName);
    }
  }
}
