/*
 * Callbacks an implementer receives for command results, connection state changes, connection
 * attempts and scan outcomes.
 */
package com.lanvatec.am1000.interfaces;

public interface AmResultInterface {

    void onAmResult(int command, Boolean isSuccess, Object object);

    void onAM1000Connected(boolean isConnected);

    void onConnecting();

    void onBtScan(boolean deviceFound);

}
