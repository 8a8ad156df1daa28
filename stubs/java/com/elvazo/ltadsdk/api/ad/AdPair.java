// Stand-in for the LT ad SDK (com.elvazo, not available here): the pair the given SDK file
// OkHttpExecutor.kt returns (success flag, response).
package com.elvazo.ltadsdk.api.ad;

public class AdPair<F, S> {
    public final F first;
    public final S second;

    public AdPair(F first, S second) {
        this.first = first;
        this.second = second;
    }
}
