// Stand-in for androidx.lifecycle.Lifecycle (AndroidX lifecycle-common, not served here): only its
// Event enum, which blankj utilcode's activity-lifecycle callbacks pass around once its Utils is set
// up (ScreenUtils in weight/AlertAppDialog and the other dialogs does that).
package androidx.lifecycle;

public abstract class Lifecycle {
    public enum Event {
        ON_CREATE, ON_START, ON_RESUME, ON_PAUSE, ON_STOP, ON_DESTROY, ON_ANY
    }
}
