/*
 * Holds one parsed device reply; isSuccess means sub-command 0x00; byte fields throw until set.
 */
package app.nfc

import kotlin.properties.Delegates

class Frame {
    var checkSum by Delegates.notNull<Byte>()
    var cmdType by Delegates.notNull<Byte>()
    var subCmd by Delegates.notNull<Byte>()
    var data: ByteArray? = null
    val isSuccess: Boolean
        get() = subCmd == 0x00.toByte()
}
