/*
 * Groups Good items into two separate lists, sh_list and ys_list.
 */
package rz.hotel.system.data

data class Goods(
    val sh_list: List<Good>,
    val ys_list: List<Good>
)
