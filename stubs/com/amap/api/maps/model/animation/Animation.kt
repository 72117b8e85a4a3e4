// Stand-in for AMap's marker animations (com.amap.api.maps.model.animation, not usable here): a
// scale from/to that the stand-in map plays on the marker's icon.
package com.amap.api.maps.model.animation

abstract class Animation {
    var duration = 250L
        private set

    fun setDuration(duration: Long) {
        this.duration = duration
    }
}

class ScaleAnimation(val fromX: Float, val toX: Float, val fromY: Float, val toY: Float) : Animation()
