/*
 * Turns an NFC tag or NDEF intent into a string. readCard handles MIFARE Classic tags. It
 * authenticates sector 2 with the default key, reads each block of that sector, decodes the bytes
 * as GBK, trims them and joins the results. Tags without MIFARE Classic fall through to
 * readNfcACard. That method connects over IsoDep, parses the card with the EMV parser and returns
 * the card number. readNfcTag handles ACTION_NDEF_DISCOVERED intents: it decodes the first record
 * of the first message with parseTextRecord. The object keeps the provider and the last parsed
 * card as shared state across calls.
 */
package com.fensaren.hardware.nfc

import android.content.Intent
import android.nfc.NdefMessage
import android.nfc.NdefRecord
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.nfc.tech.IsoDep
import android.nfc.tech.MifareClassic
import android.util.Log
import com.blankj.utilcode.util.ToastUtils
import com.pro100svitlo.creditCardNfcReader.model.EmvCard
import java.io.IOException
import java.nio.charset.Charset
import java.util.Arrays
import kotlin.experimental.and
import com.pro100svitlo.creditCardNfcReader.parser.EmvParser
import com.pro100svitlo.creditCardNfcReader.utils.Provider

object NFCCardUtil {

    /**
     * Reused for every EMV read; readNfcACard rebinds it to the current IsoDep connection before
     * parsing.
     */
    private val mProvider = Provider()

    /**
     * Cleared at the start of each readNfcACard, so a failed parse yields an empty result rather
     * than the previous card.
     */
    private var mCard: EmvCard? = null

    /**
     * 判断是否支持MifareClassic
     */
    fun isMifareClassic(tag: Tag): Boolean {
        // 获取Tag支持的所有Tech
        val techList = tag.techList
        // 遍历每一个Tech，只要有一个满足条件则返回true
        for (tech in techList) {
            // Substring match on the tech class name, so "android.nfc.tech.MifareClassic" counts
            // as a match.
            if (tech.contains("MifareClassic")) {
                return true
            }
        }
        // The toast is shown only after every tech has been checked without a match, so calling
        // this check has a visible side effect.
        ToastUtils.showShort("不支持MifareClassic")
        return false
    }

    /**
     * M1密码校验
     */
    @Throws(IOException::class)
    fun m1Auth(mTag: MifareClassic, position: Int): Boolean {
        // 分别用默认密码尝试KEY A认证和KEY B认证
        return if (mTag.authenticateSectorWithKeyA(position, MifareClassic.KEY_DEFAULT)) {
            true
        } else if (mTag.authenticateSectorWithKeyB(position, MifareClassic.KEY_DEFAULT)) {// 尝试默认密码
            true
        } else {
            // Both default-key attempts failed; readCard then logs the failure and returns
            // whatever the builder holds, an empty string.
            false
        }
    }

    /**
     * Accepts only well-known TNF records of type RTD_TEXT and returns null for anything else.
     * Byte 0 is the status byte. For payload 0x02 'e' 'n' 'H' 'i', bit 7 is clear so the encoding
     * is UTF-8, the language length is 2, and the method returns "Hi".
     */
    fun parseTextRecord(ndefRecord: NdefRecord): String? {
        /**
         * NDEF Text Record NFC Forum "Text Record Type Definition"
         * 3.2.1 UTF-8 and UTF-16 encoded Text records typically are
         * stored on tags in binary.
         */
        return when (ndefRecord.tnf) {
            NdefRecord.TNF_WELL_KNOWN -> if (!Arrays.equals(ndefRecord.type, NdefRecord.RTD_TEXT)) {
                return null
            } else try {
                //Get the Text Encoding
                val payload = ndefRecord.payload
                // Bit 7 of the status byte picks the encoding: 0 means UTF-8, 1 means UTF-16.
                val textEncoding = if ((payload[0] and 128.toByte()) == 0.toByte()) "UTF-8" else "UTF-16"

                //Get the Language Code
                val languageCodeLength = (payload[0] and 63.toByte()).toInt()

                //e.g. "en"
                val languageCode = String(payload, 1, languageCodeLength, Charset.forName("US-ASCII"))

                // Get the Text
                String(
                    payload,
                    languageCodeLength + 1,
                    payload.size - languageCodeLength - 1,
                    Charset.forName(textEncoding)
                )
            } catch (e: Exception) {
                // Any decoding failure, such as an empty payload or a length past the end, becomes
                // an IllegalArgumentException with no cause attached; readNfcTag catches it and
                // returns null.
                throw IllegalArgumentException()
            }

            else -> null
        }
    }

    @Throws(IOException::class)
    fun readCard(tag: Tag?): String {
        // MifareClassic.get returns null when the tag lacks that tech, so such tags are read as
        // EMV cards instead.
        val mClassic = MifareClassic.get(tag) ?: return readNfcACard(tag)
        var cardContent = ""
        try {
            // The connection must be open before authenticating or reading; the finally block
            // closes it on every path.
            mClassic.connect()
            val stringBuilder = StringBuilder()
            val charset = Charset.forName("gbk")
            // 获取TAG中包含的扇区数
            val sectorCount = mClassic.sectorCount

            // 验证第2扇区，验证密码
            val bIsAuthenticated = m1Auth(mClassic, 2)
            // Only sector 2 is read. On a 1K card it starts at block 8 and has 4 blocks, so blocks
            // 8 to 11 are appended in order.
            if (bIsAuthenticated) {
                // 验证成功后，拿到该扇区下的所有块
                val blockCount = mClassic.getBlockCountInSector(2)
                // 获取块的开始索引，是所有块的
                var blockIndex = mClassic.sectorToBlock(2)
                var size = 0
                for (i in 0 until blockCount) {
                    val blockData = mClassic.readBlock(blockIndex)
                    size = blockData.size
                    for (j in blockData.indices) {
                        // size ends as the index of the last zero byte in the block, or the block
                        // length when it has none. For "ABC" padded with zeros to 16 bytes, size
                        // is 15, so trailing NULs stay in the string.
                        if (blockData[j].toInt() == 0) {
                            size = j
                        }
                    }
                    // 将读出来的byte数组中的有效部分（即0的前面），转化为字符串
                    var content = String(blockData, 0, size, charset)

                    // 去除首尾的空白字符
                    var start = 0
                    var end = content.length - 1
                    var isFind = false
                    while (start <= end) {
                        val index = if (!isFind) start else end
                        val char = content[index] <= ' '
                        if (!isFind) {
                            if (!char) {
                                isFind = true
                            } else {
                                start++
                            }
                        } else {
                            if (!char) {
                                break
                            } else {
                                end--
                            }
                        }
                    }
                    content = content.substring(start, end + 1)

                    // 追加刷卡结果
                    stringBuilder.append(content)

                    // 将索引大一位，读取下一块数据
                    blockIndex++
                }
            } else { // Authentication failed
                Log.e("NFCCardUtil", "密码校验失败")

            }
            // When authentication failed the builder is empty, so the result is empty and NFCUtils
            // reports a failure.
            cardContent = stringBuilder.toString()
        } catch (e: IOException) {
            // IOExceptions from connect, authenticate or readBlock reach the caller wrapped in a
            // new IOException.
            throw IOException(e)
        } finally {
            try {
                mClassic.close()
            } catch (e: IOException) {
                throw IOException(e)
            }
        }
        return cardContent
    }

    /**
     * 获取卡片信息
     */
    @Throws(IOException::class)
    fun readNfcACard(tag: Tag?): String {
        // IsoDep.get returns null for tags without ISO-DEP support; those yield an empty string
        // with nothing connected.
        val isoDep = IsoDep.get(tag)
        if (isoDep == null) {
            return ""
        }
        // The provider must point at this tag's IsoDep before the parser sends any commands
        // through it.
        mProvider.setmTagCom(isoDep)
        mCard = null
        try {
            isoDep.connect()
            // Any parse or transceive exception is printed and swallowed, so mCard stays null and
            // the method returns an empty string.
            mCard = EmvParser(mProvider, true).readEmvCard()
        }catch (e: Exception) {
            e.printStackTrace()
        } finally {
            isoDep.close()
        }
        return mCard?.cardNumber?:""
    }

    /** 获取NFC 数据 */
    fun readNfcTag(intent: Intent): String? {
        var message: String? = null
        // Other intent actions return null at once, before any extras are read.
        if (NfcAdapter.ACTION_NDEF_DISCOVERED != intent.action) {
            return null
        }
        val rawMessages = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES)
        var totalSize = 0
        var msgs: Array<NdefMessage?>? = null
        if (rawMessages != null) {
            msgs = arrayOfNulls(rawMessages.size)
            for (i in rawMessages.indices) {
                msgs[i] = rawMessages[i] as NdefMessage
                // totalSize adds up the serialized size of every message, not only the first one
                // that gets decoded.
                totalSize += msgs[i]!!.toByteArray().size
            }
        }
        try {
            msgs?.let {
                val firstMsg = msgs[0]
                if (firstMsg != null) {
                    val record = firstMsg.records[0]
                    val textRecord: String? = parseTextRecord(record)
                    // The output has the form "Hi\n\ntext\n12 bytes" for a 12-byte total; a null
                    // from parseTextRecord is embedded as the text "null".
                    message = "$textRecord\n\ntext\n$totalSize bytes"
                }
            }
        } catch (e: Exception) {
            // Covers messages with no records and the IllegalArgumentException from
            // parseTextRecord; both give null.
            return null
        }
        return message
    }


}
