/*
 * Exposes one Spring preloader setting as a searchable option for each project. Subclasses pass a
 * label and the name of a public field. getOptions wraps these in a
 * PublicFieldBasedOptionDescription that reads and writes that field on the project's SpringUtil
 * instance.
 */
package org.jetbrains.plugins.ruby.search

import com.intellij.ide.ui.OptionsSearchTopHitProvider
import com.intellij.ide.ui.PublicFieldBasedOptionDescription
import com.intellij.ide.ui.search.OptionDescription
import com.intellij.openapi.project.Project
import org.jetbrains.plugins.ruby.rails.preload.spring.SpringUtil

open class RubySpringPreLoaderTopHitProvider(
        val label: String, val fieldName: String) : OptionsSearchTopHitProvider.ProjectLevelProvider {

    override fun getId() = "ruby"

    override fun getOptions(project: Project): Collection<OptionDescription> = listOf(object: PublicFieldBasedOptionDescription(label, null, fieldName) {
        override fun getInstance(): Any = SpringUtil.getInstance(project)
    })
}
