package com.taobao.api.request;

import com.taobao.api.BaseTaobaoRequest;
import com.taobao.api.internal.util.TaobaoHashMap;
import com.taobao.api.response.AlibabaAliqinFcSmsNumSendResponse;

import java.util.Map;

/**
 * 替身：淘宝 TOP SDK 的 alibaba.aliqin.fc.sms.num.send 请求，仓库中没有此类
 */
public class AlibabaAliqinFcSmsNumSendRequest extends BaseTaobaoRequest<AlibabaAliqinFcSmsNumSendResponse> {
	private final TaobaoHashMap textParams = new TaobaoHashMap();

	public void setSmsType(String smsType) {
		textParams.put("sms_type", smsType);
	}

	public void setSmsFreeSignName(String smsFreeSignName) {
		textParams.put("sms_free_sign_name", smsFreeSignName);
	}

	public void setSmsParamString(String smsParam) {
		textParams.put("sms_param", smsParam);
	}

	public void setRecNum(String recNum) {
		textParams.put("rec_num", recNum);
	}

	public void setSmsTemplateCode(String smsTemplateCode) {
		textParams.put("sms_template_code", smsTemplateCode);
	}

	@Override
	public String getApiMethodName() {
		return "alibaba.aliqin.fc.sms.num.send";
	}

	@Override
	public Map<String, String> getTextParams() {
		return textParams;
	}

	@Override
	public Class<AlibabaAliqinFcSmsNumSendResponse> getResponseClass() {
		return AlibabaAliqinFcSmsNumSendResponse.class;
	}

	/**
	 * This stub's check() is empty, unlike the TOP SDK request, whose check rejects empty required
	 * fields such as rec_num.
	 */
	@Override
	public void check() {
	}
}
