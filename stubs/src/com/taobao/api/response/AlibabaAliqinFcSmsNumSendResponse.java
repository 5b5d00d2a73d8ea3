package com.taobao.api.response;

import com.taobao.api.TaobaoResponse;

/**
 * 替身：淘宝 TOP SDK 的 alibaba.aliqin.fc.sms.num.send 应答，仓库中没有此类
 */
public class AlibabaAliqinFcSmsNumSendResponse extends TaobaoResponse {
}
