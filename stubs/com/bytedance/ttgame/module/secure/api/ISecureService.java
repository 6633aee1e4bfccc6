// Stand-in for the game SDK host's security service: the emulator check.
package com.bytedance.ttgame.module.secure.api;

public interface ISecureService {
    void isEmulator(ISecureEmulatorCallback callback);
}
