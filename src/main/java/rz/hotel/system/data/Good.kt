/*
 * Holds one item's integer id, name and icon string as read-only values.
 */
package rz.hotel.system.data

data class Good(
    val icon: String,
    val id: Int,
    val name: String
)
