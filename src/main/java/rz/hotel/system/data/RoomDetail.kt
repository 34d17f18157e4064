/*
 * Holds a room's id, room_sn, status and four lists of picture strings.
 */
package rz.hotel.system.data

data class RoomDetail(
    val ql_pic: List<String>,
    val room_id: Int,
    val room_sn: String,
    val room_status: Int,
    val wx_pic: List<String>,
    val yql_pic: List<String>,
    val ywx_pic: List<String>
)
