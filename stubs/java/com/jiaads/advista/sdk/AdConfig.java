// Stand-in for the Advista ad SDK (not available here): SDK config; the app overrides nothing, so
// the defaults apply.
package com.jiaads.advista.sdk;

public abstract class AdConfig {
}
