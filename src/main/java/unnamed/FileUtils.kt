/*
 * Helpers that QiyApp's first-start clean-up and download-folder scan call.
 */
package unnamed

import java.util.regex.Matcher

object LegacyKeys {
    /** Preference files of the earlier version that the first start deletes; none are known. */
    @JvmField
    val PREFERENCE_NAMES: List<String> = emptyList()
}

class MatchHolder(private val matcher: Matcher, private val input: CharSequence) {
    val groupValues: GroupList get() = GroupList(matcher)
}

/** The matched groups, group 0 being the whole match. */
class GroupList(private val matcher: Matcher) : AbstractList<String?>() {
    override val size: Int get() = matcher.groupCount() + 1

    override fun get(index: Int): String? = matcher.group(index)
}
