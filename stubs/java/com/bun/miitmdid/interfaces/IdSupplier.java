/*
 * Plain stand-in for the MSA OAID SDK (com.bun.miitmdid.interfaces.IdSupplier): the device identifiers.
 * The stand-in never hands one out (OAID is not supported here).
 */
package com.bun.miitmdid.interfaces;

public interface IdSupplier {
    String getOAID();

    String getVAID();

    String getAAID();
}
