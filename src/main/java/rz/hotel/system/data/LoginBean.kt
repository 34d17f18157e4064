/*
 * Holds hotel_id, phone, token and an integer type as read-only values.
 */
package rz.hotel.system.data

data class LoginBean(
    val hotel_id: Int,
    val phone: String,
    val token: String,
    val type: Int
)
