/*
 * Receives new Huawei HMS push tokens and passes each non-empty token to the Hyphenate IM client
 * for upload to its server; a null or empty token is only logged as a failure.
 */
package com.brarato.yxr_im.HMS;

import com.huawei.hms.push.HmsMessageService;
import com.hyphenate.chat.EMClient;
import com.hyphenate.util.EMLog;

/**
 * 华为推送token回调,
 * 获取到token后上传到环信服务器
 */
public class HMSPushService extends HmsMessageService {
  @Override
  public void onNewToken(String token) {
    if (token != null && !token.equals("")) {
      EMLog.d("HWHMSPush", "service register huawei hms push token success token:" + token);
      EMClient.getInstance().sendHMSPushTokenToServer(token);
    } else {
      EMLog.e("HWHMSPush", "service register huawei hms push token fail!");
    }
  }
}
