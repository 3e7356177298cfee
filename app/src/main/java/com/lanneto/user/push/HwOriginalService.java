/*
 * Receives the HMS push service callbacks: new token, message received, message sent, send error
 * and deleted messages. Each override writes one line at error level through LogUtils and does
 * nothing else, so no message content is read and no token is stored or passed on.
 */
package com.lanneto.user.push;

import com.blankj.utilcode.util.LogUtils;
import com.huawei.hms.push.HmsMessageService;
import com.huawei.hms.push.RemoteMessage;

public class HwOriginalService extends HmsMessageService {

    @Override
    public void onNewToken(String token) {
        // The token reaches only the log; nothing here saves it for later use.
        LogUtils.e("onNewToken:" + token);
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        // The RemoteMessage argument is ignored; only a fixed label is logged.
        LogUtils.e("onMessageReceived:");
    }

    @Override
    public void onMessageSent(String msgId) {
        LogUtils.e("onMessageSent:");
    }

    @Override
    public void onSendError(String msgId, Exception exception) {
        LogUtils.e("onSendError:");
    }

    @Override
    public void onDeletedMessages() {
        LogUtils.e("onDeletedMessages:");
    }
}
