/*
 * Talks to an NFC security device through framed requests and replies, covering handshake, bind,
 * unbind, encryption and decryption. Each flow builds a request with buildCommand and passes it to
 * sendCommand, which exchanges it through BindIdFormatter and checks the raw reply in
 * parseResponse; the flow then checks the reply's sub-command and data. Requests carry command
 * type 0x01 and replies must carry 0x03, both laid out as AA, two length bytes, checksum, command
 * type, sub-command, data. All strings are converted with US-ASCII, and binding needs a second ACK
 * exchange before anything is stored.
 */
package app.nfc

import android.nfc.Tag
import android.util.Base64

import androidx.annotation.WorkerThread

import app.database2.DataCenter
import app.util.LogUtils

import com.cn.telbetec.denglu.entity.SecureThing
import com.cn.telbetec.denglu.function.thing.NfcProtocolException

import java.nio.charset.StandardCharsets

/**
 * Nfc安全设备通讯协议实现类
 */
object NfcProtocol {
    /**
     * 硬件通讯字符编码
     */
    private val CHAR_SET = StandardCharsets.US_ASCII
    /**
     * 发送指令并解析返回
     */
    @WorkerThread
    fun sendCommand(
            detectedTag: Tag,
            cmd: ByteArray
    ): Frame = parseResponse(BindIdFormatter.sendCommand(detectedTag, cmd))

    /**
     * 构造命令
     * 帧头、长度、校验和、命令类型、子命令，其后跟随数据
     */
    private fun buildCommand(subCmd: Byte, dataArray: ByteArray?): ByteArray {
        // The six-byte header is filled first; the data is appended afterwards, which copies the
        // array into a new, longer one.
        var cmd = ByteArray(6)
        cmd[0] = 0xAA.toByte()
        // The length counts checksum, command type and sub-command plus data, so a request with 5
        // data bytes gets length 8.
        val afterChkLen = (dataArray?.size ?: 0) + 3
        val lenData = BindIdFormatter.intToBytes(afterChkLen)
        // Only the last two bytes returned by intToBytes go into the frame, so lengths must fit in
        // two bytes.
        cmd[1] = lenData[2]
        cmd[2] = lenData[3]
        // The checksum is the command type 0x01 plus the sub-command plus every data byte as a
        // signed value, truncated to one byte; hello gives 0x01 + 0x00 = 0x01.
        var chkSum = 0x01 + subCmd
        if (dataArray != null) {
            for (data in dataArray) {
                chkSum += data
            }
        }
        cmd[3] = chkSum.toByte()
        cmd[4] = 0x01
        cmd[5] = subCmd
        if (dataArray != null) {
            cmd += dataArray
        }
        log("CMD->请求 [${BindIdFormatter.toHexString(cmd)}]")
        return cmd
    }

    /**
     * 截取返回内容中 0D 0A 或 00 00 之前的部分，找不到时原样返回
     */
    private fun cutTag(resultBytes: ByteArray): ByteArray {
        // Stops at the first CR LF or 00 00 pair; a pair at index 0 gives an empty array because
        // 0..-1 is an empty range.
        for (i in resultBytes.indices) {
            val b = resultBytes[i]
            val hasNext = i + 1 < resultBytes.size
            if (b == 13.toByte() && hasNext && resultBytes[i + 1] == 10.toByte()) {
                log("DecryptFlow->\u8fd4\u56de \u622a\u53d6\u6210\u529f")
                return resultBytes.sliceArray(0..i - 1)
            }
            if (b == 0.toByte() && hasNext && resultBytes[i + 1] == 0.toByte()) {
                log("DecryptFlow->\u8fd4\u56de \u622a\u53d6\u6210\u529f")
                return resultBytes.sliceArray(0..i - 1)
            }
        }
        log("DecryptFlow->\u8fd4\u56de \u622a\u53d6\u5931\u8d25")
        return resultBytes
    }

    /**
     * 解析返回的数据
     * 1.校验长度
     * 2.校验帧头与命令类型是否正确
     * 3.获取长度字段(含校验和、命令类型、子命令与数据)，与实际长度对比校验
     * 4.校验和不为0时校验校验和
     * 帧格式: AA LL LL CS CC SS 数据...
     */
    private fun parseResponse(response: ByteArray): Frame {
        log("CMD->返回 [${BindIdFormatter.toHexString(response)}]")
        // Any reply that is too short, lacks the AA header or has a command type other than 0x03
        // is rejected, except that a single-byte reply gets its own error code.
        when {
            response.size >= 6 && response[0] == 0xAA.toByte() && response[4] == 0x03.toByte() ->
                // 返回的数据长度
                BindIdFormatter.bytesToInt(byteArrayOf(0, 0, response[1], response[2])).let { l ->
                    if (response.size < l + 3) {
                        throw NfcProtocolException("返回的实际长度小于帧长度计算所得长度")
                    }
                    // 数据区长度
                    val end = l - 3
                    // A length of 3 or less means no data and leaves data null, which the flows
                    // below treat as an error.
                    val data = if (end > 0) response.sliceArray(6 until 6 + end) else null
                    return Frame().apply {
                        checkSum = response[3]
                        cmdType = response[4]
                        subCmd = response[5]
                        this.data = data
                        // 校验
                        if (this.checkSum != 0.toByte()) {
                            // Unlike requests, the reply checksum uses the reply's own command
                            // type, 0x03, plus the sub-command and the data bytes.
                            var chkSum = cmdType + subCmd
                            this.data?.let {
                                for (b in it) {
                                    chkSum += b
                                }
                            }
                            if (chkSum.toByte() != this.checkSum) {
                                throw NfcProtocolException("解析硬件Response错误，校验和错误！")
                            }
                        }
                    }
                }
            response.size == 1 -> throw NfcProtocolException(2004)
            else -> throw NfcProtocolException("硬件返回数据格式错误，请使用示例公司官方的硬件！")
        }
    }

    /**
     * 加密流程
     *
     * @return Base64结果
     */
    fun encrypt(
            detectedTag: Tag,
            plaintText: String,
            userId: String
    ): String {
        log("EncryptFlow->\u8bf7\u6c42 \u660e\u6587=[***]")
        val userIdArray = userId.toByteArray(CHAR_SET)
        val passwordArray = plaintText.toByteArray(CHAR_SET)
        // The user id and the plaintext are joined with no separator, so the device must know
        // where the id ends.
        val response = sendCommand(detectedTag, buildCommand(0x07, userIdArray + passwordArray))
        if (response.subCmd != 0x05.toByte()) {
            log("EncryptFlow->\u8fd4\u56de \u5b50\u547d\u4ee4\u9519\u8bef!=05")
            throw NfcProtocolException("EncryptFlow->\u8fd4\u56de \u5b50\u547d\u4ee4\u9519\u8bef!=05")
        }
        val cipherTextArray = response.data ?: NfcProtocolException("EncryptFlow->\u8fd4\u56de \u52a0\u5bc6\u7ed3\u679c\u4e3a\u7a7a").let {
            log("EncryptFlow->\u8fd4\u56de \u52a0\u5bc6\u7ed3\u679c\u4e3a\u7a7a")
            throw it
        }

        // Flag 2 is Base64.NO_WRAP, so the result has no line breaks, and decrypt reads it back
        // with the same flag.
        val base64Result = Base64.encodeToString(cipherTextArray, 2)
        log("EncryptFlow->\u8fd4\u56de \u5bc6\u6587=[$base64Result]")
        return base64Result
    }

    /**
     * 解密流程
     *
     * @return ASCII编码结果
     */
    fun decrypt(
            detectedTag: Tag,
            cipherText: String,
            userId: String
    ): String {
        val userIdArray = userId.toByteArray(CHAR_SET)
        val cipherTextArray = cipherText.toByteArray(CHAR_SET)
        // Decoding throws IllegalArgumentException on malformed Base64, before any NFC exchange
        // happens.
        val cipherB64Array = Base64.decode(cipherTextArray, 2)
        val response = sendCommand(detectedTag, buildCommand(0x09, userIdArray + cipherB64Array))

        if (response.subCmd != 0x06.toByte()) {
            log("DecryptFlow->\u8fd4\u56de \u5b50\u547d\u4ee4\u9519\u8bef!=06")
            throw NfcProtocolException("DecryptFlow->\u8fd4\u56de \u5b50\u547d\u4ee4\u9519\u8bef!=06")
        }
        val plainTextArray = response.data ?: NfcProtocolException("DecryptFlow->\u8fd4\u56de \u89e3\u5bc6\u7ed3\u679c\u4e3a\u7a7a").let {
            log("DecryptFlow->\u8fd4\u56de \u89e3\u5bc6\u7ed3\u679c\u4e3a\u7a7a")
            throw it
        }
        // The device's plaintext may carry a CR LF or 00 00 terminator and padding, which are cut
        // off here before ASCII decoding.
        val bytesCutted = cutTag(plainTextArray)

        log("DecryptFlow->\u8fd4\u56de \u622a\u53d6\u7ed3\u679c=***")
        val plainText = String(bytesCutted, CHAR_SET)
        log("DecryptFlow->\u8fd4\u56de \u660e\u6587=[***]")

        return plainText
    }

    /**
     * 解绑流程
     *
     * @return 是否解绑成功
     */
    fun unbind(tag: Tag, rowId: Int): Boolean {
        // The user id comes from the current DataCenter user, not from a parameter.
        val userIdArray = DataCenter.getUser().uid.toByteArray(CHAR_SET)
        val response = sendCommand(tag, buildCommand(0x02, userIdArray))

        // Any sub-command other than 0x00 is reported as false rather than thrown, but malformed
        // frames from parseResponse still throw.
        return if (response.isSuccess) {
            log("UnBindFlow->\u8fd4\u56de ACK")
            DataCenter.getSecureThingDao().resetEncryptCount(rowId)
            true
        } else {
            log("UnBindFlow->\u8fd4\u56de \u89e3\u7ed1\u5931\u8d25")
            false
        }
    }

    /**
     * 绑定流程
     *
     * @return 绑定成功的关键数据
     */
    fun bind(tag: Tag, userId: String): SecureThing {
        log("BindFlow->\u8bf7\u6c42 userId=[$userId]")
        val userIdArray = userId.toByteArray(CHAR_SET)
        val response = sendCommand(tag, buildCommand(0x01, userIdArray))
        if (response.subCmd != 0x01.toByte()) {
            throw NfcProtocolException("BindFlow->\u8fd4\u56de \u7ed1\u5b9a\u5931\u8d25\uff0c\u79fb\u5f00\u91cd\u8bd5")
        }

        val data = response.data ?: NfcProtocolException("BindFlow->\u8fd4\u56de data = null").let {
            throw it
        }

        // The 81 bytes split into a 16-byte hardware id (0..15) and a 65-byte public key (16..80).
        if (data.size != 81) {
            throw NfcProtocolException("BindFlow->\u8fd4\u56de dataLength=${data.size}!=81")
        }
        val hardwareId = data.sliceArray(0..15)
        val pubKey = data.sliceArray(16..80)

        val hwIdString = BindIdFormatter.toHexString(hardwareId)
        val pubKeyString = BindIdFormatter.toHexString(pubKey)
        log("BindFlow->\u8fd4\u56de hwIdString=[$hwIdString], pubKeyString=[$pubKeyString]")

        return SecureThing().apply {
            bindId = hwIdString
            this.pubKey = pubKeyString
            tagId = BindIdFormatter.toHexString(tag.id)
            // 发送ACK,持久化数据库
            val resp = sendCommand(tag, buildCommand(0x03, userIdArray))
            if (resp.isSuccess) {
                log("BindFlow->数据库持久化")
                DataCenter.getSecureThingDao().insertSecureThing(this)
            }
        }
    }

    /**
     * 握手流程
     *
     * @return 硬件返回数据的字符串形式
     */
    fun hello(tag: Tag): String {
        // The handshake sends sub-command 0x00 with no data, a frame of length 3 and checksum
        // 0x01.
        val response = sendCommand(tag, buildCommand(0x00, null))
        if (response.subCmd != 0x08.toByte()) {
            throw NfcProtocolException("HelloFlow->\u8fd4\u56de \u5b50\u547d\u4ee4\u9519\u8bef!=0x08")
        }

        val data = response.data ?: throw NfcProtocolException("HelloFlow->\u8fd4\u56de data = NULL")

        return BindIdFormatter.toHexString(data)
    }

    /**
     * 打印日志
     */
    private fun log(str: String) = LogUtils.logWithTag("NfcProtocolImp", str)
}
