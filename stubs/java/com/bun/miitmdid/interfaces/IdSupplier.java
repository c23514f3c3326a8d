// Stand-in for the MSA device identifier SDK (not served): the ids a device service supplies.
package com.bun.miitmdid.interfaces;

public interface IdSupplier {
    String getOAID();
}
