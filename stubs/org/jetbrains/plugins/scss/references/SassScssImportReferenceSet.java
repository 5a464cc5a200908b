// Stand-in for the Sass/SCSS plug-in: org.jetbrains.plugins.scss.references.SassScssImportReferenceSet.
package org.jetbrains.plugins.scss.references;

public class SassScssImportReferenceSet {
}
