// Stand-in for AndroidX Lifecycle (androidx.lifecycle.Lifecycle, not served on the registries here):
// only the Event values, which utilcode's activity lifecycle callbacks pass around once
// ScreenUtils has started its Utils.
package androidx.lifecycle

abstract class Lifecycle {
    enum class Event { ON_CREATE, ON_START, ON_RESUME, ON_PAUSE, ON_STOP, ON_DESTROY, ON_ANY }
}
