/*
 * Pairs a list of Room items with a totalCount kept apart from its size.
 */
package rz.hotel.system.data

data class RoomList(
    val list: List<Room>,
    val totalCount: Int
)
