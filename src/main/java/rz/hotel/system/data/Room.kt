/*
 * Describes one room and makes it Parcelable: writeToParcel writes the five fields in a fixed
 * order, and CREATOR reads them back in that same order.
 */
package rz.hotel.system.data

import android.os.Parcel
import android.os.Parcelable

data class Room(
    val room_id: Int,
    val room_sn: String,
    val end_date: String?,
    val room_status: Int,
    val live_id:Int
):Parcelable{
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(room_id)
        parcel.writeString(room_sn)
        // end_date is nullable, and writeString and readString carry a null through.
        parcel.writeString(end_date)
        parcel.writeInt(room_status)
        parcel.writeInt(live_id)
    }

    companion object CREATOR: Parcelable.Creator<Room>{
        override fun createFromParcel(source: Parcel): Room {
            // Reads must follow the write order exactly; a null room_sn throws here because of the
            // !!.
            return Room(
                source.readInt(),
                source.readString()!!,
                source.readString(),
                source.readInt(),
                source.readInt()
            )
        }

        override fun newArray(size: Int): Array<Room?> {
            return arrayOfNulls(size)
        }
    }
}
