/*
 * Plain stand-in for the Xiaomi MIMC instant-messaging SDK (com.xiaomi.mimc.MIMCUnlimitedGroupHandler): unlimited-group callbacks; the stand-in makes none.
 */
package com.xiaomi.mimc;

public interface MIMCUnlimitedGroupHandler {
}
