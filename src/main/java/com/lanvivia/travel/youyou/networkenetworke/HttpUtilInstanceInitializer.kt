/*
 * Creates a new HttpUtil each time it is invoked, as a no-argument function object.
 */
package com.lanvivia.travel.youyou.networkenetworke

object HttpUtilInstanceInitializer : () -> HttpUtil {
    operator override fun invoke(): HttpUtil = HttpUtil()
}
