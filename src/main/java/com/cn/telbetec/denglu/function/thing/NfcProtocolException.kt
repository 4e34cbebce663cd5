/*
 * Carries either a text message with code 0, or a numeric code with a generic message, so a code
 * of 0 marks the message-only form.
 */
package com.cn.telbetec.denglu.function.thing

/**
 * A failed exchange with the NFC security token: either a message, or one of the codes the
 * screens turn into their own messages (2001 other device, 2002 bound elsewhere, 2003 wrong
 * reply, 2004 unsupported command).
 */
class NfcProtocolException : Exception {
    val code: Int

    constructor(message: String) : super(message) {
        code = 0
    }

    constructor(code: Int) : super("NFC protocol error $code") {
        this.code = code
    }
}
