/*
 * Holds app-wide constants: server addresses, staff role codes (manager 0, cleaner 1, maintainer
 * 2) and the JPush tag sequence number.
 */
package rz.hotel.system.util

/**
 *@Description:  API地址
 */
object ApiConfig {

    const val BASE_URL = "https://hotel.backend.example"

    const val PRIVACY_URL = "http://privacy.backend.example/#/hotel-privacy"

    /**
     * 管理员
     */
    const val MANAGER = 0

    /**
     * 保洁员
     */
    const val CLEANER = 1

    /**
     * 维修员
     */
    const val MAINTAINER = 2

    const val JPUSH_SET_TAG = 2000

}
