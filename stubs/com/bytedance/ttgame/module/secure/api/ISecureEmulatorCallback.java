// Stand-in for the game SDK host's emulator check callback.
package com.bytedance.ttgame.module.secure.api;

public interface ISecureEmulatorCallback {
    void OnSuccess(boolean isEmulator, String message);

    void OnFailed(int errorCode, String errMsg);
}
