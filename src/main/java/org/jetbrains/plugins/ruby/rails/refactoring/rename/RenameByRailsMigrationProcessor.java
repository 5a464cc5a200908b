/*
 * Renames a migration file together with the class declared directly in it. The file name part
 * that matches the old class name is swapped for the new name, and the prefix before it is kept.
 */
package org.jetbrains.plugins.ruby.rails.refactoring.rename;

import com.intellij.psi.PsiElement;

import java.util.Map;

import org.jetbrains.plugins.ruby.rails.model.RailsMigration;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.rename.RenameProcessor;
import org.jetbrains.plugins.ruby.utils.NamingConventions;

public class RenameByRailsMigrationProcessor extends RenameProcessor {
  @Override
  public boolean canProcessElement(PsiElement element) {
    if (element instanceof RClass) {
      final PsiElement parent = ((RClass) element).getParentContainer();
      // Only classes whose parent container is a file recognized as a migration are accepted.
      if (parent instanceof RFile && RailsMigration.fromFile((RFile) parent) != null) {
        return true;
      }
    }

    return false;
  }

  @Override
  public void prepareRenaming(PsiElement element, String newName, Map<PsiElement, String> allRenames) {
    final RClass rClass = (RClass) element;
    final RFile file = (RFile) rClass.getParentContainer();
    assert RailsMigration.fromFile(file) != null : "Migration cannot be null here";
    String fileName = file.getName();
    // The last occurrence of the underscored old class name plus ".rb" is located. For example,
    // 001_create_users.rb with class name create_users gives index 4, and the prefix 001_ is kept.
    final int index = fileName.lastIndexOf(NamingConventions.toUnderscoreCase(rClass.getName()) + "." + "rb");
    // If the file name does not contain that ending, only the class is renamed and the file keeps
    // its name.
    if (index != -1) {
      allRenames.put(file, fileName.substring(0, index) + NamingConventions.toUnderscoreCase(newName) + "." + "rb");
    }
  }
}
