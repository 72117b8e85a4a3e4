/*
 * Registers a phone number with the code sent to it, logs in, and checks that a wrong password
 * fails with error 1004, all through HttpUtil against the server that TestSupport.server() sets
 * before each test.
 */
package com.lanvivia.travel.youyou.networkenetworke

import com.lanvivia.travel.youyou.networke.bean.UserData
import com.lanvivia.travel.youyou.networke.utils.HttpSimpleSubscriber
import com.lanvivia.travel.youyou.travel.TestSupport
import com.lanvivia.travel.youyou.travel.TestSupport.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The app's own HttpUtil → Api.default, pointed at the backend stand-in, as the view models call it. */
@RunWith(RobolectricTestRunner::class)
class BackendAccountTest {

    @Before fun pointAtStandIn() { TestSupport.server() }

    /**
     * Records the result or the error code of one call; await waits until either is set.
     */
    private class Answer<T> : HttpSimpleSubscriber<T>() {
        var value: T? = null
        var error: Int? = null
        override fun _onNext(retData: T?) { value = retData }
        override fun _onError(errorCode: Int, msg: String) { error = errorCode }
        fun await(): Answer<T> = apply { waitUntil("answer") { value != null || error != null } }
    }

    @Test fun registerLoginAndWrongPassword() {
        val http = HttpUtil.getInstance()
        val phone = "13912345670"
        // codeSentTo yields the code sent to this phone during the request made in its block.
        val code = TestSupport.codeSentTo(phone) { http.sendVerificationCode(phone, Answer<String>()) }
        // A null error code after await means the registration succeeded.
        assertEquals(null, Answer<String>().also { http.register(phone, "secret1", code, it) }.await().error)

        val user = Answer<UserData>().also { http.login(phone, "secret1", it) }.await().value!!
        assertEquals(phone, user.phoneno)
        assertTrue(user.token!!.isNotEmpty())
        assertEquals(1004, Answer<UserData>().also { http.login(phone, "wrong99", it) }.await().error)
    }
}
