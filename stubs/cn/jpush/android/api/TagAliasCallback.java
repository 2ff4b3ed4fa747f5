// Stand-in for JPush's TagAliasCallback (the JPush Android SDK is not served here): the answer to
// a tag/alias registration, code 0 meaning it succeeded.
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
    void gotResult(int code, String alias, Set<String> tags);
}
