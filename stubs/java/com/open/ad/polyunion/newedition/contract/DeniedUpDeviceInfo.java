// Stand-in for the PolyUnion/Cloooud ad SDK (not available here): device info the app denies the
// SDK; the app overrides nothing, so the defaults apply.
package com.open.ad.polyunion.newedition.contract;

public abstract class DeniedUpDeviceInfo {
}
