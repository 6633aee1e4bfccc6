// Stand-in for the game SDK host's login event: posted on the EventBus when a user logs in.
package com.bytedance.ttgame.sdk.module.account.dao;

public class LoginEvent {
}
