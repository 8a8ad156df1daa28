/*
 * Plain stand-in for the MSA OAID SDK (com.bun.miitmdid.interfaces.IIdentifierListener): told the device
 * identifiers when the SDK supports the device; the stand-in never calls it.
 */
package com.bun.miitmdid.interfaces;

public interface IIdentifierListener {
    void OnSupport(boolean isSupport, IdSupplier supplier);
}
