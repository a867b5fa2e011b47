/*
 * Key or content-type function that returns null for any item.
 */
package unnamed

object ChannelGroupNullKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
