// Stand-in for the PolyUnion/Cloooud ad SDK (not available here): gives the SDK the device OAID.
package com.open.ad.cloooud.api.listener;

public interface COaidProvider {
    String getOaid();
}
