// Stand-in for the Sass/SCSS plug-in: org.jetbrains.plugins.sass.SASSFileType.
package org.jetbrains.plugins.sass;

public class SASSFileType {
}
