// Stand-in for the Java plug-in's com.intellij.psi.impl.file.PsiPackageImpl: a package of the JDK.
package com.intellij.psi.impl.file;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiPackage;
import com.intellij.psi.impl.FakePsiElement;
import com.intellij.psi.impl.compiled.ClsClassImpl;

import java.io.IOException;
import java.net.URI;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Stream;

/**
 * A package that the JDK's modules hold, or a package above one ("java" of "java.util"; "" is the root). Its classes are
 * the top-level classes of the package in the JDK's run-time image.
 */
public class PsiPackageImpl extends FakePsiElement implements PsiPackage {
  private final Project myProject;
  private final String myQualifiedName;

  private PsiPackageImpl(Project project, String qualifiedName) {
    myProject = project;
    myQualifiedName = qualifiedName;
  }

  /** The package of that name, or null if the JDK has no such package and none under it. */
  public static PsiPackage find(Project project, String qualifiedName) {
    // Only the packages of the running JDK's boot modules and the packages above them count here;
    // a package lookup in IntelliJ also finds the project's own packages and those of its
    // libraries.
    for (String name : jdkPackages()) {
      if (qualifiedName.isEmpty() || name.equals(qualifiedName) || name.startsWith(qualifiedName + ".")) return new PsiPackageImpl(project, qualifiedName);
    }
    return null;
  }

  private static Set<String> jdkPackages() {
    Set<String> result = new TreeSet<>();
    for (Module module : ModuleLayer.boot().modules()) result.addAll(module.getPackages());
    return result;
  }

  @Override
  public String getQualifiedName() {
    return myQualifiedName;
  }

  @Override
  public String getName() {
    return myQualifiedName.isEmpty() ? null : myQualifiedName.substring(myQualifiedName.lastIndexOf('.') + 1);
  }

  @Override
  public String getText() {
    return myQualifiedName;
  }

  @Override
  public Project getProject() {
    return myProject;
  }

  @Override
  public boolean isValid() {
    return true;
  }

  @Override
  public com.intellij.psi.PsiElement getParent() {
    return getParentPackage();
  }

  @Override
  public PsiPackage getParentPackage() {
    if (myQualifiedName.isEmpty()) return null;
    int dot = myQualifiedName.lastIndexOf('.');
    return new PsiPackageImpl(myProject, dot < 0 ? "" : myQualifiedName.substring(0, dot));
  }

  @Override
  public PsiPackage[] getSubPackages() {
    String prefix = myQualifiedName.isEmpty() ? "" : myQualifiedName + ".";
    Set<String> names = new TreeSet<>();
    for (String name : jdkPackages()) {
      if (!name.startsWith(prefix) || name.length() == prefix.length()) continue;
      int dot = name.indexOf('.', prefix.length());
      names.add(dot < 0 ? name : name.substring(0, dot));
    }
    return names.stream().map(name -> new PsiPackageImpl(myProject, name)).toArray(PsiPackage[]::new);
  }

  /** The package's top-level classes, as the run-time image (jrt:/packages/NAME/MODULE/...) lists their class files. */
  @Override
  public PsiClass[] getClasses() {
    List<PsiClass> result = new ArrayList<>();
    Path packageDir = FileSystems.getFileSystem(URI.create("jrt:/")).getPath("packages", myQualifiedName);
    if (!Files.isDirectory(packageDir)) return PsiClass.EMPTY_ARRAY;
    try (Stream<Path> modules = Files.list(packageDir)) {
      for (Path module : modules.toList()) {
        try (Stream<Path> files = Files.list(module.resolve(myQualifiedName.replace('.', '/')))) {
          for (Path file : files.toList()) {
            String name = file.getFileName().toString();
            // Nested classes, whose file names hold '$', and files such as package-info.class are
            // skipped; only the running JDK's run-time image is read, while the IntelliJ class
            // gives the package's classes from every directory of the project's scope.
            if (!name.endsWith(".class") || name.contains("$") || name.contains("-")) continue;
            PsiClass psiClass = ClsClassImpl.find(myProject, myQualifiedName + "." + name.substring(0, name.length() - ".class".length()));
            if (psiClass != null) result.add(psiClass);
          }
        }
      }
    }
    catch (IOException e) {
      throw new IllegalStateException("Cannot list the JDK's package " + myQualifiedName, e);
    }
    return result.toArray(PsiClass.EMPTY_ARRAY);
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof PsiPackageImpl other && other.myQualifiedName.equals(myQualifiedName);
  }

  @Override
  public int hashCode() {
    return myQualifiedName.hashCode();
  }

  @Override
  public String toString() {
    return "PsiPackage:" + myQualifiedName;
  }
}
