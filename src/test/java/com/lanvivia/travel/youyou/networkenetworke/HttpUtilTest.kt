/*
 * Starts a local HTTP server that answers every path with whatever text is in reply, and points
 * HttpUtil at it through the youyou.server system property before any test runs. login queues a
 * body, calls HttpUtil.login and waits for the Recorder, which turns success into the nickname and
 * failure into "code message". The first test checks how the code and result fields are unwrapped;
 * the second feeds exceptions straight to the subscriber and checks the code and message chosen
 * for each.
 */
package com.lanvivia.travel.youyou.networkenetworke

import com.lanvivia.travel.youyou.networke.bean.UserData
import com.lanvivia.travel.youyou.networke.utils.HttpSimpleSubscriber
import com.lanvivia.travel.youyou.travel.TestSupport.waitUntil
import com.sun.net.httpserver.HttpServer
import java.net.ConnectException
import java.net.InetSocketAddress
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import okhttp3.ResponseBody
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.HttpException
import retrofit2.Response

/** HttpUtil against a server of the test's own that answers what each case queues (its own JVM: the setting is read once). */
@RunWith(RobolectricTestRunner::class)
class HttpUtilTest {

    companion object {
        @Volatile var reply = ""

        @BeforeClass @JvmStatic fun startServer() {
            // Port 0 lets the system choose a free port; the property below is built from the port
            // actually bound.
            val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
            server.createContext("/") { ex ->
                val body = reply.toByteArray()
                ex.sendResponseHeaders(200, body.size.toLong())
                ex.responseBody.use { it.write(body) }
            }
            server.start()
            System.setProperty("youyou.server", "http://127.0.0.1:${server.address.port}/")
        }
    }

    /** What a subscriber got: the result's nickname, or "code msg". */
    private class Recorder : HttpSimpleSubscriber<UserData>() {
        var got: String? = null
        override fun _onNext(retData: UserData?) { got = retData?.nickname }
        override fun _onError(errorCode: Int, msg: String) { got = "$errorCode $msg" }
    }

    /**
     * Makes every request get body as its answer, then waits until the Recorder has an answer.
     */
    private fun login(body: String): String? {
        reply = body
        val recorder = Recorder()
        HttpUtil.getInstance().login("13800000000", "123456", recorder)
        waitUntil("login answer") { recorder.got != null }
        return recorder.got
    }

    @Test fun unwrapsTheResultOrFailsByCode() {
        assertEquals("小游", login("""{"code":200,"message":"ok","result":{"id":"1","nickname":"小游"}}"""))
        // Code 1004 is reported with the app's own wrong-password text, not the server's message;
        // a 200 with a null result becomes 530 with NullDataException's default message.
        assertEquals("1004 您数入的密码错误，请重新输入！", login("""{"code":1004,"message":"wrong"}"""))
        assertEquals("530 返回数据为空！", login("""{"code":200,"message":"ok","result":null}"""))
    }

    @Test fun subscriberMapsErrorsToCodesAndMessages() {
        // onError is called directly, so these cases never reach the server.
        fun mapped(e: Throwable) = Recorder().apply { onError(e) }.got
        assertEquals("-2 请检查网络", mapped(UnknownHostException()))
        assertEquals("-2 网络连接超时，请稍后再试...", mapped(SocketTimeoutException()))
        assertEquals("-3 网络连接失败，请稍后再试...", mapped(ConnectException()))
        assertEquals("504 网关超时，请稍后再试...", mapped(HttpException(Response.error<Any>(504, ResponseBody.create(null, "")))))
        assertEquals("500 请求失败，请稍后再试...", mapped(IllegalStateException()))
    }
}
