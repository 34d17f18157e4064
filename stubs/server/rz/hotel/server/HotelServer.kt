/*
 * Stand-in for the hotel server, which can't be had here: serves the app's wor_* endpoints on
 * 127.0.0.1 from hotels, staff, rooms, goods, pictures and tokens kept in memory, seeded from the
 * tables below. Answers are {"code", "message", "data"}; "000000" is success, "-1" an unknown
 * token. Pictures and goods icons are answered as addresses on itself: a GET of /upload/<name>
 * serves an uploaded picture, /icon/<id>.png a solid square of the good's colour. Used by the
 * tests and the start; the app does not ship it.
 */
package rz.hotel.server

import com.google.gson.GsonBuilder
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import okhttp3.MultipartReader
import okio.buffer
import okio.source
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.net.URLConnection
import java.net.URLDecoder
import java.util.UUID
import javax.imageio.ImageIO

class HotelServer {

    class Staff(val phone: String, val password: String, val type: Int, val hotelId: Int) {
        var pushId: String? = null
    }

    data class Good(val icon: String, val id: Int, val name: String)

    class Room(
        val room_id: Int,
        val hotel_id: Int,
        val room_sn: String,
        var room_status: Int,
        var live_id: Int = 0,
        var end_date: String? = null
    ) {
        var ql_pic = listOf<String>()
        var wx_pic = listOf<String>()
        var yql_pic = listOf<String>()
        var ywx_pic = listOf<String>()
        var reported = listOf<Int>()
        var doorOpenings = 0
    }

    class ApiError(message: String, val code: String = "1") : Exception(message)

    companion object {
        const val HOTEL_ID = 1
        const val PASSWORD = "123456"
        const val MANAGER_PHONE = "13800000000"
        const val CLEANER_PHONE = "13800000001"
        const val MAINTAINER_PHONE = "13800000002"

        /** room_sn, room_status, live_id, end_date: 12 free, 4 checked in, 3 of each other state. */
        private val ROOM_TABLE = """
            101 0; 102 0; 103 0; 104 0; 105 0; 106 0; 107 0; 108 0; 109 0; 110 0; 111 0; 112 0
            201 1 9001 2026-12-20; 202 1 9002 2026-12-21; 203 1 9003 2026-12-22; 204 1 9004 2026-12-23
            301 3; 302 3; 303 3; 401 4; 402 4; 403 4; 501 5; 502 5; 503 5
        """

        /** Facilities (sh_list, damaged) are ids 1-3, belongings (ys_list, lost) ids 4-6. */
        private val GOODS = listOf(
            Good("icon/1.png", 1, "空调"),
            Good("icon/2.png", 2, "电视"),
            Good("icon/3.png", 3, "热水器"),
            Good("icon/4.png", 4, "毛巾"),
            Good("icon/5.png", 5, "遥控器"),
            Good("icon/6.png", 6, "衣架")
        )
        private const val FACILITY_IDS = 3
    }

    private val gson = GsonBuilder().serializeNulls().create()
    private val http: HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    val port: Int get() = http.address.port

    /** The address at which the server serves a stored picture or icon name. */
    fun address(name: String) = "http://127.0.0.1:$port/$name"

    val staff = mutableListOf<Staff>()
    val rooms = mutableListOf<Room>()
    val tokens = mutableMapOf<String, Staff>()
    val uploads = mutableMapOf<String, ByteArray>()

    init {
        reset()
        http.createContext("/") { exchange -> handle(exchange) }
        http.createContext("/upload/") { exchange ->
            file(exchange, synchronized(this) { uploads[exchange.requestURI.path.drop(1)] })
        }
        http.createContext("/icon/") { exchange ->
            file(exchange, GOODS.firstOrNull { "/${it.icon}" == exchange.requestURI.path }?.let { icon(it.id) })
        }
        http.start()
    }

    fun stop() = http.stop(0)

    /** Back to the seed: the tables above, no tokens, no uploads. */
    @Synchronized
    fun reset() {
        staff.clear()
        staff += Staff(MANAGER_PHONE, PASSWORD, 0, HOTEL_ID)
        staff += Staff(CLEANER_PHONE, PASSWORD, 1, HOTEL_ID)
        staff += Staff(MAINTAINER_PHONE, PASSWORD, 2, HOTEL_ID)
        rooms.clear()
        ROOM_TABLE.split(';', '\n').map { it.trim() }.filter { it.isNotEmpty() }
            .forEachIndexed { index, row ->
                val cells = row.split(' ')
                rooms += Room(
                    index + 1, HOTEL_ID, cells[0], cells[1].toInt(),
                    cells.getOrNull(2)?.toInt() ?: 0, cells.getOrNull(3)
                )
            }
        tokens.clear()
        uploads.clear()
    }

    @Synchronized
    fun room(sn: String): Room = rooms.first { it.room_sn == sn }

    private fun handle(exchange: HttpExchange) {
        val answer = try {
            val (params, files) = params(exchange)
            val endpoint = exchange.requestURI.path.substringAfterLast('/')
            val data = synchronized(this) {
                val user = if (endpoint == "wor_login") null else
                    tokens[exchange.requestHeaders.getFirst("token") ?: ""]
                        ?: throw ApiError("请重新登录", "-1")
                dispatch(endpoint, params, files, user)
            }
            mapOf("code" to "000000", "message" to "成功", "data" to data)
        } catch (e: ApiError) {
            mapOf("code" to e.code, "message" to e.message, "data" to null)
        }
        val bytes = gson.toJson(answer).toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json;charset=utf-8")
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun file(exchange: HttpExchange, bytes: ByteArray?) {
        if (bytes == null) {
            exchange.sendResponseHeaders(404, -1)
        } else {
            val type = URLConnection.guessContentTypeFromName(exchange.requestURI.path) ?: "image/png"
            exchange.responseHeaders.add("Content-Type", type)
            exchange.sendResponseHeaders(200, bytes.size.toLong())
            exchange.responseBody.write(bytes)
        }
        exchange.close()
    }

    /** A solid square PNG, its colour picked by the good's id. */
    private fun icon(id: Int): ByteArray {
        val image = BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB)
        val rgb = Color.getHSBColor(id / GOODS.size.toFloat(), 0.7f, 0.85f).rgb
        for (x in 0 until 48) for (y in 0 until 48) image.setRGB(x, y, rgb)
        return ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
    }

    private fun dispatch(
        endpoint: String,
        p: Map<String, String>,
        files: List<Pair<String, ByteArray>>,
        user: Staff?
    ): Any? = when (endpoint) {
        "wor_login" -> {
            val member = staff.firstOrNull { it.phone == p["phone"] && it.password == p["password"] }
                ?: throw ApiError("手机号或密码错误")
            val token = UUID.randomUUID().toString()
            tokens[token] = member
            mapOf("hotel_id" to member.hotelId, "phone" to member.phone, "token" to token, "type" to member.type)
        }
        "wor_roomlist" -> {
            val hotelId = p.int("hotel_id")
            val size = p.int("pageSize")
            val page = p.int("pageNo")
            if (page < 1 || size < 1) throw ApiError("参数错误")
            val matching = rooms.filter { it.hotel_id == hotelId && it.room_status == p.int("status") }
                .sortedBy { it.room_sn }
            mapOf(
                "list" to matching.drop((page - 1) * size).take(size).map {
                    mapOf(
                        "room_id" to it.room_id, "room_sn" to it.room_sn, "end_date" to it.end_date,
                        "room_status" to it.room_status, "live_id" to it.live_id
                    )
                },
                "totalCount" to matching.size
            )
        }
        "wor_leaveroom" -> {
            val room = stay(p.int("live_id"))
            room.room_status = 3
            room.live_id = 0
            room.end_date = null
            null
        }
        "wor_changeroom" -> {
            val old = stay(p.int("live_id"))
            val free = rooms.filter { it.hotel_id == old.hotel_id && it.room_status == 0 }
                .minByOrNull { it.room_sn } ?: throw ApiError("没有空闲房间")
            free.room_status = 1
            free.live_id = old.live_id
            free.end_date = old.end_date
            old.room_status = 3
            old.live_id = 0
            old.end_date = null
            null
        }
        "wor_roominfo" -> roomOf(p).let {
            mapOf(
                "ql_pic" to it.ql_pic.map(::address), "room_id" to it.room_id, "room_sn" to it.room_sn,
                "room_status" to it.room_status, "wx_pic" to it.wx_pic.map(::address),
                "yql_pic" to it.yql_pic.map(::address), "ywx_pic" to it.ywx_pic.map(::address)
            )
        }
        "wor_opendoor" -> {
            roomOf(p).doorOpenings++
            null
        }
        "wor_upload" -> {
            if (files.isEmpty()) throw ApiError("没有图片")
            files.map { (fileName, bytes) ->
                "upload/${uploads.size + 1}_$fileName".also { uploads[it] = bytes }
            }
        }
        "wor_clean" -> {
            val room = roomOf(p)
            room.room_status = 4
            room.ql_pic = pics(p)
            null
        }
        "wor_repair" -> {
            val room = roomOf(p)
            val ids = (p["goods_ids"] ?: "").split(',').map { it.trim().toIntOrNull() }
            if (ids.any { id -> GOODS.none { it.id == id } }) throw ApiError("物品错误")
            room.room_status = 5
            room.reported = ids.map { it!! }
            room.wx_pic = pics(p)
            null
        }
        "wor_roomgoods" -> goods(roomOf(p), GOODS.map { it.id })
        "wor_abnormal_goods" -> roomOf(p).let { goods(it, it.reported) }
        "wor_reset" -> {
            val room = roomOf(p)
            when (p.int("type")) {
                0 -> {
                    if (room.room_status != 3) throw ApiError("房间不是需查房状态")
                    room.room_status = 0
                }
                1 -> {
                    if (room.room_status != 4) throw ApiError("房间不是需清理状态")
                    room.room_status = 0
                    room.yql_pic = pics(p)
                }
                2 -> {
                    if (room.room_status != 5) throw ApiError("房间不是需维修状态")
                    room.room_status = 3
                    room.ywx_pic = pics(p)
                    room.reported = listOf()
                }
                else -> throw ApiError("参数错误")
            }
            null
        }
        "wor_push_reg" -> {
            user!!.pushId = p["pushId"] ?: throw ApiError("参数错误")
            null
        }
        else -> throw ApiError("未知接口 $endpoint", "404")
    }

    private fun stay(liveId: Int) =
        rooms.firstOrNull { liveId != 0 && it.live_id == liveId && it.room_status == 1 }
            ?: throw ApiError("入住记录不存在")

    private fun roomOf(p: Map<String, String>): Room {
        val id = p.int("room_id")
        return rooms.firstOrNull { it.room_id == id } ?: throw ApiError("房间不存在")
    }

    private fun pics(p: Map<String, String>) =
        (p["pic"] ?: "").split(',').map { it.trim() }.filter { it.isNotEmpty() }

    private fun goods(room: Room, ids: List<Int>): Map<String, List<Good>> {
        val chosen = GOODS.filter { it.id in ids }.map { it.copy(icon = address(it.icon)) }
        return mapOf(
            "sh_list" to chosen.filter { it.id <= FACILITY_IDS },
            "ys_list" to chosen.filter { it.id > FACILITY_IDS }
        )
    }

    private fun Map<String, String>.int(key: String) =
        this[key]?.toIntOrNull() ?: throw ApiError("参数错误")

    /** Query parameters, form fields and multipart fields, and the files sent as image[]. */
    private fun params(exchange: HttpExchange): Pair<Map<String, String>, List<Pair<String, ByteArray>>> {
        val result = mutableMapOf<String, String>()
        val files = mutableListOf<Pair<String, ByteArray>>()
        fun form(text: String?) = text?.split('&')?.filter { it.isNotEmpty() }?.forEach {
            val pair = it.split('=', limit = 2)
            result[URLDecoder.decode(pair[0], "UTF-8")] = URLDecoder.decode(pair.getOrElse(1) { "" }, "UTF-8")
        }
        form(exchange.requestURI.rawQuery)
        val type = exchange.requestHeaders.getFirst("Content-Type") ?: ""
        when {
            type.startsWith("application/x-www-form-urlencoded") ->
                form(exchange.requestBody.readBytes().toString(Charsets.UTF_8))
            type.startsWith("multipart/") -> {
                val reader = MultipartReader(exchange.requestBody.source().buffer(), type.substringAfter("boundary=").trim('"'))
                while (true) {
                    val part = reader.nextPart() ?: break
                    val disposition = part.headers["Content-Disposition"] ?: ""
                    val field = Regex("name=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1) ?: ""
                    val fileName = Regex("filename=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1)
                    val bytes = part.body.readByteArray()
                    if (fileName == null) {
                        result[field] = bytes.toString(Charsets.UTF_8)
                    } else if (field == "image[]") {
                        files += fileName to bytes
                    }
                }
                reader.close()
            }
        }
        return result to files
    }
}
