/*
 * Masks 32-character codes, converts between bytes, hex text and big-endian ints, and exchanges a
 * byte payload with an NfcA tag. sendCommand writes the payload in 100-byte chunks, each frame led
 * by a 3-byte header. It then polls the tag until the tag reports a reply length, and reads the
 * reply in 100-byte chunks plus a final partial one. Any IOException leaves the one-byte default
 * as the result, and the connection is closed in every case.
 */
package app.nfc

import android.nfc.Tag
import android.nfc.tech.NfcA
import android.os.SystemClock

import java.io.IOException
import java.util.Locale

object BindIdFormatter {

    fun format(code: String): String {
        if (code.length != 32) {
            return code
        }
        // Only uppercase letters and digits match, so other 32-character codes pass through
        // unchanged. AAAAAAAA, then 16 characters, then BBBBBBBB becomes AAAAAAAA****BBBBBBBB,
        // which is 20 characters.
        return code.replace("([A-Z0-9]{8})[A-Z0-9]{16}([A-Z0-9]{8})".toRegex(), "$1****$2")
    }

    fun toHexString(src: ByteArray): String {
        val stringBuilder = StringBuilder("")
        for (b in src) {
            // Masking to 0..255 avoids sign extension: byte -1 becomes 255 and prints as FF rather
            // than FFFFFFFF. A single digit such as A gets a leading 0.
            val v = b.toInt() and 0xFF
            val hv = Integer.toHexString(v).uppercase(Locale.getDefault())
            if (hv.length < 2) {
                stringBuilder.append(0)
            }
            stringBuilder.append(hv)
        }
        return stringBuilder.toString()
    }

    fun intToBytes(number: Int): ByteArray {
        val b = ByteArray(4)
        // Big-endian: 0x01020304 gives [1, 2, 3, 4]; toByte keeps only the low 8 bits.
        b[3] = number.toByte()
        b[2] = (number shr 8 and 0xff).toByte()
        b[1] = (number shr 16 and 0xff).toByte()
        b[0] = (number shr 24 and 0xff).toByte()
        return b
    }

    fun bytesToInt(bytes: ByteArray): Int {
        var int = 0
        for (i in 0..3) {
            val shift = (4 - 1 - i) * 8
            // Infix calls bind left to right, so each byte is masked before it is shifted. [1, 2,
            // 3, 4] gives 0x01020304, and a first byte of 0x80 or more gives a negative result. An
            // array with fewer than 4 bytes throws.
            int += bytes[i].toInt() and 0x000000FF shl shift
        }
        return int
    }

    /**
     * Applied as the NfcA timeout in milliseconds before each connect.
     */
    private var timeoutMs = 8000

    fun sendCommand(detectedTag: Tag, data: ByteArray): ByteArray {
        val techList = detectedTag.techList
        var RState = 0x20.toByte().let { byteArrayOf(it) } // returned unless a full response is read
        // Only the first listed technology is checked; any other tag gets the default result
        // without a connection.
        if (techList[0] == NfcA::class.java.name) {
            val nfc: NfcA = NfcA.get(detectedTag)
            nfc.timeout = timeoutMs
            try {
                try {
                    nfc.connect()
                    // The full chunk size is 100, matching the divisor below. With 250 bytes,
                    // MAXChunkIdx is 2 and LAST_CHUNK_SIZE is 50, so bytes 0–199 go in two full
                    // frames and bytes 200–249 in the final one. With exactly 200 bytes, the final
                    // frame is only its 3-byte header.
                    val FULL_CHUNK_SIZE =
                            95 + 4 + 1
                    val LAST_CHUNK_SIZE = data.size % 100

                    val MAXChunkIdx = data.size / 100

                    val FTcmd = ByteArray(3 + FULL_CHUNK_SIZE)
                    val LTcmd = ByteArray(3 + LAST_CHUNK_SIZE)
                    val LRcmd = byteArrayOf(0x51.toByte(), 0x4C.toByte())
                    val RTcmd = byteArrayOf(0x51.toByte(), 0x43.toByte(), 0x64) //Next Chunk

                    var trBytes: ByteArray
                    var ContinueSend = true

                    var currChunkIdx: Int
                    if (MAXChunkIdx > 0) {
                        currChunkIdx = 0
                        do {
                            SystemClock.sleep(400)
                            /* Write on tag ***********************************************************/
                            System.arraycopy(byteArrayOf(0x54.toByte(), 0x43.toByte(), 0x64), 0, FTcmd, 0, 3)
                            System.arraycopy(data, currChunkIdx * 100, FTcmd, 3, FTcmd.size - 3)
                            trBytes = nfc.transceive(FTcmd)

                            currChunkIdx++
                            if (currChunkIdx == MAXChunkIdx)
                                ContinueSend = false

                            /* Before read on tag *****************************************************/
                            SystemClock.sleep(10)
                        } while (trBytes.size >= 2 && trBytes[0] == 0x54.toByte() && trBytes[1] == 0x43.toByte() && ContinueSend)
                        // The loop ends after the last full chunk, which clears ContinueSend. It
                        // also ends early when a reply lacks the 0x54 0x43 prefix, which leaves
                        // ContinueSend set and aborts the exchange here.
                        if (ContinueSend)
                            throw IOException("Chunk not acknowledged")
                    } else
                        currChunkIdx = 0
                    ContinueSend = true

                    /* Write on tag ***********************************************************/
                    System.arraycopy(byteArrayOf(0x54.toByte(), 0x45.toByte(), LAST_CHUNK_SIZE.toByte()), 0, LTcmd, 0, 3)
                    System.arraycopy(data, currChunkIdx * 100, LTcmd, 3, LAST_CHUNK_SIZE)
                    trBytes = nfc.transceive(LTcmd)
                    /* Before read on tag *****************************************************/
                    SystemClock.sleep(10)

                    // Reading starts only if the final frame is acknowledged with 0x54 0x45;
                    // otherwise the default is returned.
                    if (trBytes.size >= 2 && trBytes[0] == 0x54.toByte() && trBytes[1] == 0x45.toByte()) {
                        var RML_rb = 0
                        var RSR_rb = 0
                        var MAXChunkIdx_rb = 0
                        var Rmyresp: ByteArray
                        var currChunkIdx_rb: Int

                        // Read data from the device
                        do {
                            ContinueSend = true
                            /* First read on tag ***********************************************************/
                            Rmyresp = nfc.transceive(LRcmd)
                            /* Before writting on tag ***************************************************/
                            SystemClock.sleep(10)

                            if (Rmyresp.size < 2)
                                throw IOException("Response too short")
                            // Polling repeats with a 50 ms wait on 0x51 0x4E and no extra wait on
                            // any other prefix. It stops when a 0x51 0x4C reply supplies the
                            // length.
                            if (Rmyresp[0] == 0x51.toByte() && Rmyresp[1] == 0x4E.toByte())
                                SystemClock.sleep(50)
                            else if (Rmyresp[0] == 0x51.toByte() && Rmyresp[1] == 0x4C.toByte()) {
                                if (Rmyresp.size < 4)
                                    throw IOException("Response too short")
                                ContinueSend = false
                                // The length is big-endian in bytes 2 and 3. For example, 0x00
                                // 0xFA gives 250, so two full chunks are expected and 50 bytes
                                // remain.
                                RML_rb = ((Rmyresp[2].toInt() and 0xff) shl 8) or (Rmyresp[3].toInt() and 0xff)
                                MAXChunkIdx_rb = RML_rb / 100
                                RSR_rb = RML_rb % 100
                            }
                        } while (ContinueSend)

                        val buff = ByteArray(RML_rb)
                        currChunkIdx_rb = 0

                        if (MAXChunkIdx_rb > 0) {
                            ContinueSend = true
                            do {
                                /* Second read on tag( Next chunks ) ***********************************************************/
                                Rmyresp = nfc.transceive(RTcmd)
                                /* Before writting on tag ***************************************************/
                                SystemClock.sleep(10)

                                if (Rmyresp.size < 2)
                                    throw IOException("Response too short")
                                // Replies without the 0x51 0x43 prefix are ignored and the request
                                // is sent again, so currChunkIdx_rb advances only on accepted
                                // chunks.
                                if (Rmyresp[0] == 0x51.toByte() && Rmyresp[1] == 0x43.toByte()) {
                                    if (Rmyresp.size < 3 + 100)
                                        throw IOException("Incomplete chunk")
                                    System.arraycopy(Rmyresp, 3, buff, currChunkIdx_rb * 100, 100)
                                    currChunkIdx_rb++
                                    if (currChunkIdx_rb == MAXChunkIdx_rb)
                                        ContinueSend = false
                                }
                            } while (ContinueSend)
                        }
                        /* Last read on tag ***********************************************************/
                        Rmyresp = nfc.transceive(byteArrayOf(0x51.toByte(), 0x45.toByte(), RSR_rb.toByte()))
                        /* Before writting on tag ***************************************************/
                        SystemClock.sleep(10)
                        // The reply's own length byte, not RSR_rb, decides how much is copied, and
                        // the bounds check keeps the copy inside both arrays.
                        if (Rmyresp.size >= 3 && Rmyresp[0] == 0x51.toByte() && Rmyresp[1] == 0x45.toByte()) {
                            val lastLen = Rmyresp[2].toInt() and 0xff
                            if (lastLen > Rmyresp.size - 3 || currChunkIdx_rb * 100 + lastLen > buff.size)
                                throw IOException("Invalid chunk length")
                            System.arraycopy(Rmyresp, 3, buff, currChunkIdx_rb * 100, lastLen)
                            // Reached only when every step succeeded. A last chunk shorter than
                            // RSR_rb leaves zeros at the end of buff.
                            RState = buff
                        }
                    }

                } catch (e: IOException) {
                    // Timeouts, lost tags and the errors thrown above all end here and keep the
                    // default result.
                    e.printStackTrace()
                }
            } finally {
                // Close has its own catch so that a close failure neither replaces the returned
                // value nor escapes the method.
                try {
                    nfc.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }

            return RState
        } else {
            return RState
        }
    }
}
