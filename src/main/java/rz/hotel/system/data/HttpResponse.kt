/*
 * Wraps a typed data payload with mutable code and message strings.
 */
package rz.hotel.system.data

data class HttpResponse<T>(
    var code: String = "",
    val data: T,
    var message: String = "",
)
