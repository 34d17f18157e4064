/*
 * Stores app settings in one private SharedPreferences file. The class is a property delegate that
 * reads and writes a single key. The companion holds the key names and static helpers that other
 * code calls directly. Long, String, Int, Boolean and Float map to their native preference types.
 * Any other value is Java-serialized into a URL-encoded string.
 */
package rz.hotel.system.util

import android.content.Context
import android.content.SharedPreferences
import rz.hotel.system.App
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.net.URLDecoder
import java.net.URLEncoder
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Used as, e.g., var token by Preference(Preference.TOKEN, ""); the stored type is chosen from the
 * runtime type of default.
 */
class Preference<T>(val name: String, private val default: T) : ReadWriteProperty<Any?, T> {

    override fun getValue(thisRef: Any?, property: KProperty<*>): T = Companion.getValue(name, default)

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        Companion.putValue(name, value)
    }

    companion object {


        private const val SP_NAME = "spHotelStaffSystem"
        /**
         * Opened lazily on first access, so App.CONTEXT must be set by then.
         */
        private val prefs: SharedPreferences by lazy {
            App.CONTEXT.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
        }

        // KEY
        const val TOKEN = "token"

        const val PHONE = "phone"

        const val PASSWORD = "password"

        const val TYPE = "type"

        const val ACCOUNT = "account"

        /**
         * 酒店ID
         */
        const val HOTEL_ID = "hotelId"

        /**
         * 删除全部数据
         */
        fun clearPreference() {
            prefs.edit().clear().apply()
        }

        /**
         * 根据key来删除
         */
        fun clearPreference(key: String) {
            prefs.edit().remove(key).apply()
        }

        /**
         * 是否包含key
         */
        fun contains(key: String) = prefs.contains(key)

        /**
         * 获取所有
         */
        fun getAll(): Map<String, *> = prefs.all

        /**
         * Bytes map one-to-one to chars through ISO-8859-1 and are then URL-encoded, so
         * deSerialization can restore them exactly; obj must be Serializable or writeObject
         * throws.
         */
        private fun <A> serialize(obj: A): String {
            val byteOutput = ByteArrayOutputStream()
            val objectOutput = ObjectOutputStream(byteOutput)
            objectOutput.writeObject(obj)
            val ser = byteOutput.toString("ISO-8859-1")
            val serStr = URLEncoder.encode(ser, "UTF-8")

            objectOutput.close()
            byteOutput.close()

            return serStr
        }

        @Suppress("UNCHECKED_CAST")
        private fun <A> deSerialization(str: String): A {
            val redStr = URLDecoder.decode(str, "UTF-8")
            val byteInput = ByteArrayInputStream(redStr.toByteArray(charset("ISO-8859-1")))
            val objectInput = ObjectInputStream(byteInput)
            val obj = objectInput.readObject() as A

            objectInput.close()
            byteInput.close()

            return obj
        }

        /**
         * 存储
         */
        fun <T> putValue(name: String, value: T) = with(prefs.edit()) {
            // A null value matches none of the types and falls to the else branch, where it is
            // serialized rather than removed.
            when (value) {
                is Long -> putLong(name, value)
                is String -> putString(name, value)
                is Int -> putInt(name, value)
                is Boolean -> putBoolean(name, value)
                is Float -> putFloat(name, value)
                else -> {
                    putString(name, serialize(value))
                }
            }.apply()
        }

        /**
         * 获取
         */
        @Suppress("UNCHECKED_CAST")
        fun <T> getValue(name: String, default: T): T = with(prefs) {
            val res: Any? = when (default) {
                is Long -> getLong(name, default)
                is String -> getString(name, default)
                is Int -> getInt(name, default)
                is Boolean -> getBoolean(name, default)
                is Float -> getFloat(name, default)
                else -> {
                    // If the key is absent, the serialized default is decoded, so the caller gets
                    // a new object equal in content to default.
                    val str = getString(name, serialize(default))
                    deSerialization<Any?>(str!!)
                }
            }
            // Unchecked cast; a key stored under a type other than that of default makes the
            // SharedPreferences getter throw ClassCastException.
            res as T
        }
    }

}
