// Stand-in for the Sass/SCSS plug-in: org.jetbrains.plugins.scss.references.SassScssImportReference.
package org.jetbrains.plugins.scss.references;

public class SassScssImportReference {
}
