// Stand-in for the app's backend (the main host and the complaint platform of UriConsts), which
// can't be had here: one HTTP server answering, on one port, the paths of the app's Api and of the
// complaint calls (the routes registered below, plus GET files/<name> and img/<name>). Users,
// codes, tokens, uploads, notes, trips, previews, favourites, history, advice and complaints live
// in memory; the read-only catalogue is seeded from the class-path resource /backend/seed.json.
package backend

import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.MessageDigest
import java.security.SecureRandom
import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.UUID
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import javax.imageio.ImageIO

object BackendServer {
    /** Starts the stand-in on the port given as the first argument (default 8789). */
    @JvmStatic
    fun main(args: Array<String>) {
        val h = start(args.firstOrNull()?.toIntOrNull() ?: 8789)
        println("backend stand-in listening on http://127.0.0.1:${h.port}/")
    }

    /** Starts a stand-in on 127.0.0.1 serving [backend] (fresh state by default); port 0 picks a free one. Its
     *  state is also kept in the system property object "youyou.backend" (tests in any class loader read what it kept). */
    fun start(port: Int = 0, backend: Backend = Backend()): Handle {
        System.getProperties()["youyou.backend"] = backend
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        val pool = Executors.newCachedThreadPool { Thread(it).apply { isDaemon = true } }
        server.executor = pool
        server.createContext("/") { backend.handle(it) }
        server.start()
        return Handle(server.address.port, server, pool)
    }
}

class Handle(val port: Int, private val server: HttpServer, private val pool: ExecutorService) {
    fun stop() {
        server.stop(0)
        pool.shutdownNow()
    }
}

/** A business error: the main envelope with this code (HTTP 200 unless [http] says otherwise). */
class Fail(val code: Int, msg: String, val http: Int = 200) : Exception(msg)

/** A reply sent as it is, not wrapped in the main envelope. */
class Raw(val type: String, val bytes: ByteArray, val status: Int = 200)

class Upload(val field: String, val filename: String, val bytes: ByteArray)

/** One request: query, form and multipart text fields in [params], multipart files in [files]. */
class Req(val ex: HttpExchange) {
    val params = LinkedHashMap<String, MutableList<String>>()
    val files = ArrayList<Upload>()
    val host: String = ex.requestHeaders.getFirst("Host") ?: "127.0.0.1:${ex.localAddress.port}"
    val token: String = ex.requestHeaders.getFirst("Cookie")?.trim() ?: ""

    init {
        form(ex.requestURI.rawQuery)
        val body = ex.requestBody.readBytes()
        val ct = ex.requestHeaders.getFirst("Content-Type") ?: ""
        if (ct.startsWith("multipart/", true)) {
            val b = Regex("boundary=\"?([^\";]+)\"?").find(ct)?.groupValues?.get(1)
            if (b != null) multipart(body, b)
        } else if (body.isNotEmpty()) form(String(body, Charsets.UTF_8))
    }

    private fun add(k: String, v: String) { params.getOrPut(k) { ArrayList() }.add(v) }

    private fun form(s: String?) = s?.split("&")?.filter { it.isNotEmpty() }?.forEach {
        val i = it.indexOf('=')
        val dec = { x: String -> URLDecoder.decode(x, "UTF-8") }
        if (i < 0) add(dec(it), "") else add(dec(it.substring(0, i)), dec(it.substring(i + 1)))
    }

    private fun multipart(body: ByteArray, boundary: String) {
        val delim = "--$boundary".toByteArray(Charsets.ISO_8859_1)
        var pos = find(body, delim, 0)
        while (pos >= 0) {
            val after = pos + delim.size
            if (after + 2 > body.size || body[after] == '-'.code.toByte()) break
            val start = after + 2
            val next = find(body, delim, start)
            if (next < 0) break
            val headEnd = find(body, "\r\n\r\n".toByteArray(), start)
            if (headEnd in start until next) {
                val head = String(body, start, headEnd - start, Charsets.UTF_8)
                val content = body.copyOfRange(headEnd + 4, maxOf(headEnd + 4, next - 2))
                val name = Regex("(?i)[; ]name=\"([^\"]*)\"").find(head)?.groupValues?.get(1) ?: ""
                val fn = Regex("(?i)filename=\"([^\"]*)\"").find(head)?.groupValues?.get(1)
                if (fn != null) files.add(Upload(name, fn, content))
                else if (name.isNotEmpty()) add(name, String(content, Charsets.UTF_8))
            }
            pos = next
        }
    }

    private fun find(a: ByteArray, b: ByteArray, from: Int): Int {
        outer@ for (i in from..a.size - b.size) {
            for (j in b.indices) if (a[i + j] != b[j]) continue@outer
            return i
        }
        return -1
    }

    /** The parameter trimmed (screens send trailing spaces); "" when absent. */
    fun p(name: String): String = params[name]?.firstOrNull()?.trim() ?: ""
    fun int(name: String, def: Int) = p(name).toIntOrNull() ?: def
    /** A repeated and/or comma-separated parameter. */
    fun all(name: String) = params[name].orEmpty().flatMap { it.split(",") }.map { it.trim() }.filter { it.isNotEmpty() }
    fun url(u: String) = if (u.isEmpty() || u.startsWith("http")) u else "http://$host/$u"

    /** A page of [items]; pageNum counts from [first] (1, or 0 for searchTitle); [wrap] cycles. */
    fun <T> paged(items: List<T>, first: Int = 1, wrap: Boolean = false): Map<String, Any?> {
        val num = int("pageNum", first)
        val size = int("pageSize", 10).let { if (it > 0) it else 10 }
        var idx = maxOf(0, num - first)
        val pages = (items.size + size - 1) / size
        if (wrap && pages > 0) idx %= pages
        val list = items.drop(idx * size).take(size)
        return linkedMapOf("total" to items.size, "records" to list.size, "page" to num, "size" to size, "list" to list)
    }
}

class User(val id: String, var phone: String, var password: String, var nickname: String, var unionid: String = "") {
    var photourl = ""
    val trips = ArrayList<JsonObject>()
    val previews = ArrayList<Map<String, Any?>>()
    val favourites = ArrayList<Pair<String, String>>()
    val history = ArrayList<Triple<String, String, LocalDateTime>>()
    val advice = ArrayList<Map<String, Any?>>()
}

class Note(val id: String, val owner: String?, val author: String, val official: Boolean, val created: LocalDateTime,
           val title: String, val cover: String, val content: String, val city: String, val lable: String,
           val days: Int, var ispublic: Int, val views: Int = 0, val likes: Int = 0, val refs: Int = 0,
           val extra: Map<String, Any?> = emptyMap())

class Backend {
    private val gson = GsonBuilder().disableHtmlEscaping().create()
    private val seed: JsonObject = javaClass.getResourceAsStream("/backend/seed.json")!!.reader(Charsets.UTF_8)
            .use { JsonParser().parse(it).asJsonObject }
    private val cities = seed.getAsJsonObject("cities")
    private val scenic = seed.getAsJsonArray("scenic").map { it.asJsonObject }
    private val specialties = seed.getAsJsonArray("specialties").map { it.asJsonObject }
    private val activities = seed.getAsJsonArray("activities").map { it.asJsonObject }
    private val starter = seed.getAsJsonObject("newUser")
    private val day0 = LocalDate.now()
    private val day = DateTimeFormatter.ofPattern("yyyy-MM-dd")
    private val stamp = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
    private val random = SecureRandom()
    private var lastId = 100000L

    val users = ArrayList<User>()
    private val tokens = HashMap<String, String>()
    private val codes = HashMap<String, String>()
    private val stored = HashMap<String, Pair<String, ByteArray>>()
    val complaints = ArrayList<Map<String, Any?>>()
    private val notes = seed.getAsJsonArray("journals").map { it.asJsonObject }.mapTo(ArrayList()) {
        Note(it.s("id"), null, it.s("author"), it.get("official").asBoolean, LocalDate.parse(it.s("created")).atTime(9, 0),
                it.s("title"), "img/${it.s("id")}.png", it.s("content"), it.s("city"), it.s("lable"), it.i("days"), 1,
                it.i("views"), it.i("likes"), it.i("refs"))
    }
    private val routes = HashMap<String, (Req) -> Any>()

    private fun JsonObject.s(k: String): String = get(k)?.takeIf { !it.isJsonNull }?.asString ?: ""
    private fun JsonObject.i(k: String): Int = get(k)?.takeIf { !it.isJsonNull }?.asInt ?: 0
    private fun JsonObject.d(k: String): Double = get(k)?.takeIf { !it.isJsonNull }?.asDouble ?: 0.0
    private fun nextId() = (++lastId).toString()
    private fun onGet(path: String, h: (Req) -> Any) { routes["GET $path"] = h }
    private fun onPost(path: String, h: (Req) -> Any) { routes["POST $path"] = h }

    fun handle(ex: HttpExchange) {
        val out = try {
            val path = ex.requestURI.path.removePrefix("/")
            val r = Req(ex)
            when {
                ex.requestMethod == "GET" && path.startsWith("files/") ->
                    synchronized(this) { stored[path.removePrefix("files/")] }?.let { Raw(it.first, it.second) }
                            ?: throw Fail(404, "文件不存在", 404)
                ex.requestMethod == "GET" && path.startsWith("img/") -> image(path)
                else -> {
                    val h = routes["${ex.requestMethod} $path"] ?: throw Fail(404, "没有这个接口：$path", 404)
                    val res = synchronized(this) { h(r) }
                    res as? Raw ?: json(linkedMapOf("code" to 200, "message" to "成功", "result" to res))
                }
            }
        } catch (f: Fail) {
            json(linkedMapOf("code" to f.code, "message" to f.message), f.http)
        } catch (e: Exception) {
            e.printStackTrace()
            json(linkedMapOf("code" to 500, "message" to e.toString()), 500)
        }
        ex.responseHeaders.set("Content-Type", out.type)
        ex.sendResponseHeaders(out.status, if (out.bytes.isEmpty()) -1 else out.bytes.size.toLong())
        ex.responseBody.use { it.write(out.bytes) }
    }

    private fun json(o: Any?, status: Int = 200) = Raw("application/json; charset=utf-8", gson.toJson(o).toByteArray(), status)
    /** The complaint platform's envelope. */
    private fun cenv(ok: Boolean, msg: String, data: Any? = null) =
            json(linkedMapOf("success" to ok, "message" to msg, "data" to data))

    /** A small solid PNG standing in for a catalogue picture, its colour taken from the name. */
    private fun image(path: String): Raw {
        val img = BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB)
        val rgb = path.hashCode() and 0x7f7f7f or 0x404040
        for (x in 0 until 160) for (y in 0 until 120) img.setRGB(x, y, rgb)
        val bos = ByteArrayOutputStream()
        ImageIO.write(img, "png", bos)
        return Raw("image/png", bos.toByteArray())
    }

    // ---------------------------------------------------------------- users and tokens

    /** The user holding the request's token: 401 with none, 1007 with one nobody holds. */
    private fun me(r: Req): User {
        if (r.token.isEmpty()) throw Fail(401, "请先登录")
        return tokens[r.token]?.let { id -> users.firstOrNull { it.id == id } } ?: throw Fail(1007, "登录已失效，请重新登录")
    }

    private fun userData(u: User, token: String?) = linkedMapOf("id" to u.id, "username" to u.phone, "nickname" to u.nickname,
            "phoneno" to u.phone, "token" to token, "photourl" to u.photourl, "unionid" to u.unionid)

    private fun newToken(u: User) = UUID.randomUUID().toString().replace("-", "").also { tokens[it] = u.id }

    private fun checkCode(phone: String, code: String) {
        if (phone.isEmpty() || code.isEmpty() || codes[phone] != code) throw Fail(1008, "验证码错误")
    }

    private fun newUser(phone: String, password: String, unionid: String = ""): User {
        val u = User(nextId(), phone, password, if (phone.isEmpty()) "微信用户" else "游客${phone.takeLast(4)}", unionid)
        starter.getAsJsonArray("favourites").forEach { u.favourites.add(it.asJsonArray[0].asString to it.asJsonArray[1].asString) }
        val now = LocalDateTime.now()
        starter.getAsJsonArray("history").forEach {
            val a = it.asJsonArray
            u.history.add(Triple(a[0].asString, a[1].asString, now.minusMinutes(a[2].asLong)))
        }
        starter.getAsJsonArray("previews").forEach {
            val a = it.asJsonArray
            val item = item(a[0].asString, a[1].asString) ?: return@forEach
            val city = item.s("city")
            val c = cities.getAsJsonObject(city)
            u.previews.add(linkedMapOf("id" to nextId(), "name" to (item.s("name").ifEmpty { item.s("title") }),
                    "linkphoto" to "img/${a[1].asString}.png", "province" to c?.s("province"), "city" to city,
                    "lng" to (item.get("lng")?.asDouble ?: c?.d("lng")), "lat" to (item.get("lat")?.asDouble ?: c?.d("lat")),
                    "linkadress" to (item.s("address").ifEmpty { item.s("shopsite") }), "linktype" to a[0].asString,
                    "linkid" to a[1].asString, "limiTime" to a[2].asString))
        }
        users.add(u)
        return u
    }

    init {
        onPost("uotrip/user/loginUserApp") { r ->
            val u = users.firstOrNull { it.phone.isNotEmpty() && it.phone == r.p("phoneno") } ?: throw Fail(1003, "用户不存在")
            if (u.password.isEmpty() || u.password != r.p("password")) throw Fail(1004, "密码错误")
            userData(u, newToken(u))
        }
        onGet("uotrip/authorize/findAccessToken") { r ->
            val code = r.p("code")
            if (code.isEmpty()) throw Fail(2019, "微信授权失败")
            // The stand-in's WeChat: one code stands for one WeChat user.
            val unionid = "wx" + MessageDigest.getInstance("SHA-256").digest(code.toByteArray())
                    .take(8).joinToString("") { "%02x".format(it) }
            val u = users.firstOrNull { it.unionid == unionid } ?: newUser("", "", unionid)
            userData(u, if (u.phone.isEmpty()) null else newToken(u))
        }
        onGet("uotrip/user/refreshToken") { r ->
            val wx = users.firstOrNull { it.unionid.isNotEmpty() && it.unionid == r.p("unionid") } ?: throw Fail(2019, "微信授权失败")
            val phone = r.p("phoneno")
            checkCode(phone, r.p("code"))
            codes.remove(phone)
            val owner = users.firstOrNull { it.phone == phone && it !== wx }
            val u = if (owner != null) {
                if (wx.phone.isEmpty()) users.remove(wx)
                owner.also { it.unionid = wx.unionid; wx.unionid = "" }
            } else wx.also { it.phone = phone; if (it.nickname == "微信用户") it.nickname = "游客${phone.takeLast(4)}" }
            userData(u, newToken(u))
        }
        onPost("uotrip/user/register") { r ->
            val phone = r.p("phoneno")
            if (users.any { it.phone == phone }) throw Fail(1002, "该手机号已注册")
            checkCode(phone, r.p("code"))
            codes.remove(phone)
            newUser(phone, r.p("password"))
            "注册成功"
        }
        onGet("uotrip/user/sendVerificationCode") { r ->
            val phone = r.p("phoneno").ifEmpty { me(r).phone }
            if (phone.isEmpty()) throw Fail(400, "手机号不能为空")
            val code = "%06d".format(random.nextInt(1000000))
            codes[phone] = code
            println("[backend] verification code for $phone: $code")
            "验证码已发送"
        }
        onPost("uotrip/user/updatePassWord") { r ->
            val phone = r.p("phoneno")
            if (phone.isNotEmpty()) {          // forgot password: the code proves the phone
                val u = users.firstOrNull { it.phone == phone } ?: throw Fail(1003, "用户不存在")
                checkCode(phone, r.p("code"))
                codes.remove(phone)
                u.password = r.p("newPassword")
            } else {                           // change password: token, old password and code
                val u = me(r)
                checkCode(u.phone, r.p("code"))
                if (u.password != r.p("oldPassword")) throw Fail(1004, "原密码错误")
                codes.remove(u.phone)
                u.password = r.p("newPassword")
            }
            "密码修改成功"
        }
        onPost("uotrip/user/updateUser") { r ->
            val u = me(r)
            r.p("nickname").takeIf { it.isNotEmpty() }?.let { u.nickname = it }
            userData(u, r.token)
        }
        onPost("uotrip/user/updatephoto") { r ->
            val u = me(r)
            if (r.p("id").isNotEmpty() && r.p("id") != u.id) throw Fail(403, "无权修改其他用户")
            u.photourl = r.p("photourl")
            userData(u, r.token)
        }

        // ------------------------------------------------------------ notes and uploads
        onGet("uotripjournal/journal/findAll/") { r ->
            val city = city(r.p("city"))
            val lable = r.p("lable")
            val list = notes.filter { it.ispublic == 1 && (city.isEmpty() || it.city == city) && it.lable.contains(lable) }
            r.paged(when (r.p("gmjournaltype")) {
                "官方" -> list.filter { it.official }.sortedByDescending { it.created }
                "热门" -> list.sortedByDescending { it.views }
                else -> list.sortedByDescending { it.created }
            }.map { travels(r, it) })
        }
        onGet("uotripjournal/journal/searchTitle") { r ->
            r.paged(notes.filter { it.ispublic == 1 && it.title.contains(r.p("title")) }
                    .sortedByDescending { it.created }.map { travels(r, it) }, first = 0)
        }
        onGet("uotripjournal/journal/findMyJournal") { r ->
            val u = me(r)
            val pub = when (r.p("ispublic")) { "1", "公开" -> 1; "0", "私密" -> 0; else -> null }
            r.paged(notes.filter { it.owner == u.id && (pub == null || it.ispublic == pub) }
                    .sortedByDescending { it.created }.map { travels(r, it) })
        }
        onGet("uotripjournal/journal/updateStatus") { r ->
            val n = myNote(r)
            n.ispublic = if (r.p("ispublic") == "1") 1 else 0
            if (n.ispublic == 1) "已公开" else "已设为私密"
        }
        onGet("uotripjournal/journal/delete") { r ->
            notes.remove(myNote(r))
            "删除成功"
        }
        onGet("uotripjournal/journal/findLable") { r ->
            val city = city(r.p("city"))
            notes.filter { it.ispublic == 1 && (city.isEmpty() || it.city == city) && it.lable.isNotEmpty() }
                    .map { linkedMapOf("id" to it.id, "lable" to it.lable) }
        }
        onGet("uotripjournal/journal/findBanner") { r ->
            val city = city(r.p("city"))
            notes.filter { it.ispublic == 1 && (city.isEmpty() || it.city == city) && it.cover.isNotEmpty() }
                    .sortedByDescending { it.created }.take(5).map { travels(r, it) }
        }
        onPost("uotripjournal/journal/add") { r ->
            val u = me(r)
            val cover = r.p("cover").let { c ->
                if (c.startsWith("{")) JsonParser().parse(c).asJsonObject.let { it.s("url").ifEmpty { it.s("netPath") } } else c
            }
            val nodes = r.p("travelNodeList").takeIf { it.startsWith("[") }?.let { JsonParser().parse(it).asJsonArray } ?: JsonArray()
            val created = r.p("createtime").toLongOrNull()
                    ?.let { LocalDateTime.ofInstant(Instant.ofEpochMilli(it), ZoneId.systemDefault()) } ?: LocalDateTime.now()
            val extra = listOf("province", "address", "lng", "lat", "partner", "cost", "happyIndex", "updatetime")
                    .associateWith { r.p(it) } + ("travelNodeList" to nodes)
            val n = Note(nextId(), u.id, u.nickname, false, created, r.p("title"), cover, r.p("content"), city(r.p("city")),
                    r.p("lable"), nodes.count { it.asJsonObject.i("day") > 0 },
                    if (r.p("ispublic") == "1") 1 else 0, extra = extra)
            notes.add(n)
            "发表成功"
        }
        onPost("uotripjournal/file/upload") { r ->
            val f = r.files.firstOrNull { it.field == "file" } ?: r.files.firstOrNull() ?: throw Fail(400, "没有上传文件")
            Raw("text/plain; charset=utf-8", store(r, f).toByteArray())
        }
        onPost("uotripjournal/file/uploadMultiple") { r ->
            json(r.files.filter { it.field == "files" }.map { linkedMapOf("url" to store(r, it)) })
        }

        // ------------------------------------------------------------ catalogue
        onGet("uotripbasedata/baseTown/findByCity/") { r ->
            val city = city(r.p("city"))
            val spots = scenic.filter { it.s("city") == city }
            val lng = r.p("lng").toDoubleOrNull()
            val lat = r.p("lat").toDoubleOrNull()
            val hot = { spots.sortedByDescending { it.i("count") }.map { service(r, it, "1") } }
            val acts = { activities.filter { it.s("city") == city && status(it) != "已结束" }.sortedByDescending { it.i("count") }.map { service(r, it, "4") } }
            val food = { specialties.filter { it.s("city") == city }.map { service(r, it, "3") } }
            r.paged(when (r.p("type")) {
                "热门景区", "1" -> hot()
                "周边景区" -> (if (lng == null || lat == null) spots else spots.sortedBy { dist(lng, lat, it) }).map { service(r, it, "1") }
                "精选活动", "4" -> acts()
                "特产美食", "3" -> food()
                else -> hot() + acts() + food()
            })
        }
        onGet("activity/specialty/findFullList") { r ->
            val city = city(r.p("city"))
            val list = specialties.filter { city.isEmpty() || it.s("city") == city }
            val type = r.p("type")
            r.paged(when {
                type.contains("高到低") -> list.sortedByDescending { it.i("price") }
                type.contains("低到高") -> list.sortedBy { it.i("price") }
                else -> list
            }.map { specialty(r, it) })
        }
        onGet("activity/activity/findActivityList/") { r ->
            val city = city(r.p("city"))
            val kind = r.p("gmtype").let { if (it == "全部") "" else it }
            val list = activities.filter { (city.isEmpty() || it.s("city") == city) && status(it) != "已结束" && it.s("kind").contains(kind) }
            r.paged((if (r.p("orderList") == "最快举办") list.sortedBy { it.i("start") } else list.sortedByDescending { it.i("published") })
                    .map { activity(r, it) })
        }
        onPost("activity/activity/selectActivityHistory/") { r ->
            r.paged(activities.filter { status(it) == "已结束" }.sortedByDescending { it.i("end") }.map { activity(r, it) })
        }
        onGet("uotripscensic/scensic/findList/") { r ->
            r.paged(scenic.sortedByDescending { it.i("count") }.map { spot(r, it) }, wrap = true)
        }
        onGet("uotripscensic/scensic/findAppList/") { r ->
            val city = city(r.p("city"))
            val list = scenic.filter { city.isEmpty() || it.s("city") == city }
            r.paged((if (r.p("type") == "热门景区") list.filter { it.i("grade") >= 4 }.sortedByDescending { it.i("count") }
                    else list.sortedWith(compareByDescending<JsonObject> { it.i("grade") }.thenByDescending { it.i("count") }))
                    .map { spot(r, it) })
        }
        onGet("uotripbasedata/baseTown/findPopular") { r ->
            val city = city(r.p("city"))
            val t = kind(r.p("type")).ifEmpty { "1" }
            val list = when (t) { "3" -> specialties; "4" -> activities; else -> scenic }
            r.paged(list.filter { city.isEmpty() || it.s("city") == city }.sortedByDescending { it.i("count") }
                    .mapNotNull { browse(r, t, it.s("id")) })
        }
        onPost("uotripbasedata/baseService/findAll") { r ->
            val name = r.p("name")
            val hits = scenic.filter { it.s("name").contains(name) || it.s("address").contains(name) }.map { "1" to it.s("id") } +
                    specialties.filter { it.s("name").contains(name) }.map { "3" to it.s("id") } +
                    activities.filter { it.s("title").contains(name) }.map { "4" to it.s("id") } +
                    notes.filter { it.ispublic == 1 && it.title.contains(name) }.map { "5" to it.id }
            r.paged(hits.mapNotNull { browse(r, it.first, it.second) })
        }

        // ------------------------------------------------------------ trips and previews
        onPost("uotriptrip/trip/insert") { r ->
            val u = me(r)
            val t = JsonObject()
            t.addProperty("id", nextId())
            t.addProperty("tripstarttime", LocalDate.now().format(day))
            fillTrip(r, t)
            u.trips.add(t)
            t.s("id")
        }
        onGet("uotriptrip/trip/findStartPage") { r ->
            val year = r.p("year")
            r.paged(me(r).trips.filter { it.s("tripstarttime").startsWith(year) }
                    .sortedWith(compareByDescending<JsonObject> { it.s("tripstarttime") }.thenByDescending { it.s("id").toLong() })
                    .map { t -> JsonObject().also { o -> t.entrySet().filter { it.key != "tripDayList" }.forEach { o.add(it.key, it.value) } }
                            .also { o -> o.addProperty("photourl", r.url(t.s("photourl"))) } })
        }
        onGet("uotriptrip/trip/findById") { r ->
            val t = myTrip(r)
            t.deepCopy().also { it.addProperty("photourl", r.url(t.s("photourl"))) }
        }
        onPost("uotriptrip/trip/update") { r ->
            fillTrip(r, myTrip(r))
            "修改成功"
        }
        onPost("uotriptrip/trip/delete") { r ->
            me(r).trips.remove(myTrip(r))
            "删除成功"
        }
        onGet("uotriptrip/tripPreview/findCondition") { r ->
            me(r).previews.map { p -> p + ("linkphoto" to r.url(p["linkphoto"] as String)) }
        }
        onPost("uotriptrip/tripPreview/deleteIds") { r ->
            val ids = r.all("ids").toSet()
            me(r).previews.removeAll { it["id"] in ids }
            "删除成功"
        }

        // ------------------------------------------------------------ mine
        onPost("userbusiness/advice/insert") { r ->
            me(r).advice.add(linkedMapOf("id" to nextId(), "content" to r.p("content"), "images" to r.all("images"),
                    "createtime" to LocalDateTime.now().format(stamp)))
            "提交成功"
        }
        onGet("userbusiness/favorities/findList") { r ->
            val t = kind(r.p("type"))
            r.paged(me(r).favourites.filter { t.isEmpty() || it.first == t }.mapNotNull { browse(r, it.first, it.second) })
        }
        onGet("uotripcontent/history/findByUserId") { r ->
            r.paged(me(r).history.sortedByDescending { it.third }.mapNotNull { h ->
                browse(r, h.first, h.second)?.also { it["createtime"] = h.third.format(stamp) }
            })
        }

        // ------------------------------------------------------------ complaint platform
        onGet("uums-server/organization/tree") { cenv(true, "成功", seed.get("organizations")) }
        onGet("uums-server/dict/getList") { r ->
            cenv(true, "成功", seed.getAsJsonObject("dicts").get(r.p("type")) ?: JsonArray())
        }
        onGet("consultcomplaint-server/consultComplaintService/knowledgeBaseService/getKnowledgeBasePage") { r ->
            val p = r.paged(seed.getAsJsonArray("knowledge").toList())
            cenv(true, "成功", linkedMapOf("page" to p["list"], "total" to p["total"], "pageNum" to p["page"], "pageSize" to p["size"]))
        }
        onPost("consultcomplaint-server/consultComplaintService/complaintService/addComplaint") { r ->
            val required = linkedMapOf("beingComplaintedOrgCode" to "被投诉单位", "title" to "投诉标题", "content" to "投诉内容",
                    "type" to "投诉类型", "userRealName" to "姓名", "userPhone" to "手机号")
            val missing = required.entries.firstOrNull { r.p(it.key).let { v -> v.isEmpty() || v == "null" } }
            val orgs = seed.getAsJsonArray("organizations").flatMap { it.asJsonObject.getAsJsonArray("childrens") }
                    .flatMap { it.asJsonObject.getAsJsonArray("childrens") }.map { it.asJsonObject.s("code") }
            when {
                missing != null -> cenv(false, "${missing.value}不能为空")
                r.p("beingComplaintedOrgCode") !in orgs -> cenv(false, "被投诉单位不存在")
                else -> {
                    val files = r.files.filter { it.field == "complaintFiles" && it.bytes.isNotEmpty() }.map { store(r, it) }
                    complaints.add(r.params.mapValues { it.value.firstOrNull() } + ("files" to files) + ("id" to nextId()))
                    cenv(true, "投诉成功")
                }
            }
        }
    }

    // ---------------------------------------------------------------- helpers

    private fun city(s: String) = s.trim().removeSuffix("市").let { if (it == "null") "" else it }

    private fun kind(s: String) = when (s.trim()) {
        "1", "景区", "热门景区", "周边景区", "全部景区" -> "1"
        "3", "特产", "特产美食" -> "3"
        "4", "活动", "精选活动" -> "4"
        "5", "游记" -> "5"
        else -> ""
    }

    private fun status(a: JsonObject): String {
        val today = LocalDate.now()
        return when {
            today.isBefore(day0.plusDays(a.i("start").toLong())) -> "未开始"
            today.isAfter(day0.plusDays(a.i("end").toLong())) -> "已结束"
            else -> "进行中"
        }
    }

    private fun period(a: JsonObject) =
            "${day0.plusDays(a.i("start").toLong()).format(day)} 至 ${day0.plusDays(a.i("end").toLong()).format(day)}"

    private fun dist(lng: Double, lat: Double, o: JsonObject): Double {
        val r = Math.PI / 180
        val a = Math.sin((o.d("lat") - lat) * r / 2).let { it * it } +
                Math.cos(lat * r) * Math.cos(o.d("lat") * r) * Math.sin((o.d("lng") - lng) * r / 2).let { it * it }
        return 2 * 6371000 * Math.asin(Math.sqrt(a))
    }

    private fun item(type: String, id: String): JsonObject? = when (type) {
        "1" -> scenic; "3" -> specialties; "4" -> activities; else -> emptyList()
    }.firstOrNull { it.s("id") == id }

    private fun spot(r: Req, o: JsonObject) = linkedMapOf("id" to o.s("id"), "name" to o.s("name"), "lng" to o.d("lng"),
            "lat" to o.d("lat"), "photourl" to r.url("img/${o.s("id")}.png"), "qualitygrade" to o.i("grade"),
            "opentime" to o.s("opentime"), "address" to o.s("address"), "count" to o.i("count"))

    private fun service(r: Req, o: JsonObject, type: String): Map<String, Any?> {
        val name = o.s("name").ifEmpty { o.s("title") }
        return linkedMapOf("id" to o.s("id"), "name" to name, "title" to name, "photourl" to r.url("img/${o.s("id")}.png"),
                "address" to o.s("address").ifEmpty { o.s("shopsite") }, "count" to o.i("count"), "favortiestype" to type)
    }

    private fun specialty(r: Req, o: JsonObject) = linkedMapOf("photourl" to r.url("img/${o.s("id")}.png"), "name" to o.s("name"),
            "id" to o.s("id"), "price" to o.i("price"), "shopsite" to o.s("shopsite"), "category" to o.s("category"),
            "label" to o.s("label"), "probability" to o.s("probability"))

    private fun activity(r: Req, o: JsonObject) = linkedMapOf("id" to o.s("id"), "title" to o.s("title"), "lng" to o.d("lng"),
            "lat" to o.d("lat"), "photourl" to r.url("img/${o.s("id")}.png"), "creattime" to period(o),
            "address" to o.s("address"), "status" to status(o))

    private fun travels(r: Req, n: Note) = linkedMapOf("id" to n.id, "title" to n.title, "cover" to r.url(n.cover),
            "content" to n.content, "city" to n.city, "authorname" to (users.firstOrNull { it.id == n.owner }?.nickname ?: n.author),
            "viewCount" to n.views, "likescount" to n.likes, "createtime" to n.created.format(day), "totalday" to n.days,
            "ispublic" to n.ispublic, "referenceCount" to n.refs)

    /** A catalogue item or note as BrowseHistoryData; null when it no longer exists. */
    private fun browse(r: Req, type: String, id: String): MutableMap<String, Any?>? {
        if (type == "5") {
            val n = notes.firstOrNull { it.id == id } ?: return null
            return linkedMapOf<String, Any?>("id" to n.id, "title" to n.title, "name" to n.title, "address" to n.city, "favortiestype" to "5",
                    "photourl" to r.url(n.cover), "opentime" to n.created.format(day))
        }
        val o = item(type, id) ?: return null
        val name = o.s("name").ifEmpty { o.s("title") }
        return linkedMapOf<String, Any?>("id" to id, "title" to name, "name" to name, "address" to o.s("address").ifEmpty { o.s("shopsite") },
                "favortiestype" to type, "photourl" to r.url("img/$id.png"),
                "opentime" to if (type == "4") period(o) else o.s("opentime"),
                "qualitygrade" to if (type == "1") o.i("grade") else null)
    }

    private fun myNote(r: Req): Note {
        val u = me(r)
        val n = notes.firstOrNull { it.id == r.p("id") } ?: throw Fail(404, "游记不存在")
        if (n.owner != u.id) throw Fail(403, "只能修改自己的游记")
        return n
    }

    private fun myTrip(r: Req) = me(r).trips.firstOrNull { it.s("id") == r.p("id") } ?: throw Fail(404, "行程不存在")

    /** Sets a trip's fields from the form; its days and nodes are replaced, with new ids. */
    private fun fillTrip(r: Req, t: JsonObject) {
        for (k in listOf("photourl", "title", "lable", "memocontent")) if (r.params.containsKey(k)) t.addProperty(k, r.p(k))
        if (!r.params.containsKey("tripDayList")) return
        val days = r.p("tripDayList").takeIf { it.startsWith("[") }?.let { JsonParser().parse(it).asJsonArray } ?: JsonArray()
        days.forEachIndexed { i, e: JsonElement ->
            val d = e.asJsonObject
            d.addProperty("id", nextId())
            if (d.i("dayorder") <= 0) d.addProperty("dayorder", i + 1)
            val nodes = d.get("tripNodeList")?.takeIf { it.isJsonArray }?.asJsonArray ?: JsonArray().also { d.add("tripNodeList", it) }
            nodes.forEach { n -> n.asJsonObject.addProperty("id", nextId()); n.asJsonObject.addProperty("dayindex", 0) }
            if (d.s("city").isEmpty()) nodes.firstOrNull()?.asJsonObject?.s("city")?.let { d.addProperty("city", it) }
        }
        t.add("tripDayList", days)
    }

    /** Keeps an uploaded file and returns the absolute URL it is served back at. */
    private fun store(r: Req, f: Upload): String {
        val ext = f.filename.substringAfterLast('.', "").lowercase().filter { it in 'a'..'z' || it in '0'..'9' }
                .take(5).takeIf { it.isNotEmpty() && !it.contains("rest") } ?: "bin"
        val name = "${nextId()}-${java.lang.Long.toHexString(random.nextLong() ushr 1)}.$ext"
        val type = when (ext) {
            "jpg", "jpeg" -> "image/jpeg"; "png" -> "image/png"; "gif" -> "image/gif"; "webp" -> "image/webp"
            "mp3" -> "audio/mpeg"; "amr" -> "audio/amr"; "aac", "m4a" -> "audio/aac"; "mp4" -> "video/mp4"
            else -> "application/octet-stream"
        }
        stored[name] = type to f.bytes
        return r.url("files/$name")
    }
}
