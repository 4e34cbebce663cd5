package ya

/**
 * Stateless singleton marker object.
 */
object Sentinel
