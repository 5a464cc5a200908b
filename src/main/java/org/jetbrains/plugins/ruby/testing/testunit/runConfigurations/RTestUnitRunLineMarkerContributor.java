/*
 * Decides which Ruby elements in Test::Unit or minitest files get a gutter run marker. getInfo
 * accepts only leaf tokens that name a test method, a test block call or a test class. It then
 * asks TestUnitRunConfigurationProducer whether a run configuration can be built for that spot. If
 * one can, it returns marker info with location URLs for the class or test, plus a line-based URL.
 * isInTestFile is true when the file is neither a Test::Unit file nor a valid minitest file in a
 * module with minitest support enabled, and both entry points key off that result.
 */
package org.jetbrains.plugins.ruby.testing.testunit.runConfigurations;

import com.intellij.execution.PsiLocation;
import com.intellij.execution.actions.ConfigurationContext;
import com.intellij.execution.actions.RunConfigurationProducer;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.lineMarker.RunLineMarkerContributor;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.impl.source.tree.LeafPsiElement;
import com.intellij.util.ArrayUtil;
import com.intellij.util.ArrayUtilRt;
import com.intellij.util.containers.ContainerUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPossibleCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.names.RName;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.names.RSuperClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RBlockCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RConstant;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RFName;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RIdentifier;
import org.jetbrains.plugins.ruby.testing.RubyRunLineMarkerContributor;

public class RTestUnitRunLineMarkerContributor extends RubyRunLineMarkerContributor {

  /**
   * Returns true exactly when isInTestFile is true for the file.
   */
  @Override
  public boolean producesAllPossibleConfigurations(@NotNull final PsiFile file) {
    return isInTestFile(file);
  }

  public @Nullable
  RunLineMarkerContributor.Info getInfo(@NotNull PsiElement element) {
    // Markers attach to single tokens, so composite elements are skipped and a line is not marked
    // twice.
    if (!(element instanceof LeafPsiElement))
      return null;

    final RPsiElement someRPsiElement = RubyPsiUtil.getCoveringRPsiElement(element);
    if (someRPsiElement == null) return null;
    final Project project = element.getProject();
    // Returns no marker whenever isInTestFile is true, so markers appear only in files recognised
    // as Test::Unit or minitest files.
    if (isInTestFile(element)) return null;
    final boolean isTestClass = checkTestClass(element);
    if (!(checkTest(element) || isTestClass)) return null;

    // создаем конфигурацию
    final TestUnitRunConfigurationProducer producer =
      RunConfigurationProducer.getInstance(TestUnitRunConfigurationProducer.class);
    // Builds a throwaway template from the type's first factory, only to check that the producer
    // accepts this location. The template is not kept.
    final ConfigurationFactory factory =
      TestUnitRunConfigurationType.getInstance().getConfigurationFactories()[0];
    final RTestUnitRunConfiguration template =
      (RTestUnitRunConfiguration)factory.createTemplateConfiguration(project);
    final PsiLocation<PsiElement> location = PsiLocation.fromPsiElement(element);
    final ConfigurationContext context = ConfigurationContext.createEmptyContextForLocation(location);
    // If the producer cannot set up a configuration from this context, no marker is shown, even
    // though the element looked like a test.
    if (!producer.setupConfigurationFromContext(template, context, Ref.create(element))) {
      return null;
    }

    // The line-based URL goes last, after the minitest and test-unit qualified-name URLs.
    String[] locationUrls = ArrayUtil.append(getLocationUrls(someRPsiElement),
                                             getLineBasedLocationURL(someRPsiElement));

    return RubyRunLineMarkerContributor.getInfo(element, locationUrls, isTestClass);
  }

  /**
   * Despite its name, this returns true for files that are not test files. If the module cannot be
   * found, a file counts as a test file only when TestUnitUtil.isTestUnitFile accepts it.
   */
  private static boolean isInTestFile(@NotNull final PsiElement element) {
    final Project project = element.getProject();
    final Module module = ModuleUtilCore.findModuleForPsiElement(element);
    final VirtualFile file = element.getContainingFile().getVirtualFile();
    return !TestUnitUtil.isTestUnitFile(project, file) && (!TestUnitUtil.isFileWithValidMiniTestFileName(file) || module == null || !TestUnitUtil.isMiniTestSupportEnabled(module));
  }

  /**
   * Returns the minitest and test-unit URLs of the test class (or of the test in it) containing the element.
   *
   * @param rPsiElement - Psi element in which we will search tests
   * @return the URLs, or an empty array if there is no containing class
   */
  @NotNull
  private static String[] getLocationUrls(@NotNull final RPsiElement rPsiElement) {
    RContainer container = null;
    if (rPsiElement instanceof RContainer) {
      container = (RContainer) rPsiElement;
    } else {
      container = rPsiElement.getParentContainer();
    }

    // The class lookup needs a container to start from; without one there is nothing to locate.
    if (container == null) return ArrayUtilRt.EMPTY_STRING_ARRAY;

    final RClass testUnit = RubyPsiUtil.getContainingUpperRClass(container);

    // The test name is computed before the null check on the class, but it is used only when a
    // class exists.
    final String testName = TestUnitUtil.determineCurrentTestNameByTestClosure(rPsiElement);
    if (testUnit == null) return ArrayUtilRt.EMPTY_STRING_ARRAY;
    final String minitestClassURL = "ruby_minitest_qn://" + testUnit.getQualifiedName();
    final String testUnitClassURL = "ruby_qn://" + testUnit.getQualifiedName();
    return testName == null ? ContainerUtil.ar(minitestClassURL, testUnitClassURL) :
           ContainerUtil.ar(minitestClassURL + "." + testName, testUnitClassURL + "." + testName);
  }

   /**
    * Covers two shapes. The first is a method-name token (RFName in RName in RMethod) where the
    * method is a unit test method. The second is an identifier token whose grandparent is a block
    * call that TestUnitUtil treats as a test closure.
    */
   private static boolean checkTest(@NotNull final PsiElement element) {
    final PsiElement parentElement = element.getParent();
    if (parentElement instanceof RFName) {
      final PsiElement grandElement = parentElement.getParent();
      if (!(grandElement instanceof RName)) {
        return false;
      }
      final PsiElement greatGrandElement = grandElement.getParent();
      return greatGrandElement instanceof RMethod && TestUnitUtil.isUnitTestMethod((RMethod) greatGrandElement);
    } else if (parentElement instanceof RIdentifier) {
      final PsiElement grandElement = parentElement.getParent();
      // The cast is safe because the instanceof check on the same grandparent runs first in the &&
      // chain.
      return grandElement != null && grandElement.getParent() instanceof RBlockCall && TestUnitUtil.isTestClosureCall((RPossibleCall) grandElement.getParent());
    } else {
      return false;
    }
  }

  /**
   * Matches the constant token in a class header (RConstant in RName in RClass). It excludes the
   * name when it is an RSuperClass, so the superclass constant gets no marker.
   */
  private static boolean checkTestClass(@NotNull final PsiElement element) {
    final PsiElement parentElement = element.getParent();
    if (!(parentElement instanceof RConstant)) {
      return false;
    }
    final PsiElement grandElement = parentElement.getParent();
    if (!(grandElement instanceof RName)) {
      return false;
    }
    return grandElement.getParent() instanceof RClass && !(grandElement instanceof RSuperClass);
  }
}
