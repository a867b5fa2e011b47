/*
 * Key function that returns null for every item, whatever its value.
 */
package unnamed

object ItemsDefaultKey : (Any?) -> Nothing? {
    override operator fun invoke(item: Any?): Nothing? = null
}
