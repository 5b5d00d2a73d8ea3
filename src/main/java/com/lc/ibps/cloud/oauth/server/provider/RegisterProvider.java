/*
 * Handles self-service sign-up, password change and password reset, plus sending SMS verification
 * codes, and returns every outcome wrapped in an APIResult rather than throwing. The flows are
 * linked by a Redis entry keyed by mobile number. sendSms or sendSmsTenant first checks whether
 * the number is already known, then enterprise or personal sends a 6-digit code and stores it for
 * a few minutes. register, resetPasswd and resetPasswdTenant then read that entry, compare it with
 * the submitted code, do their work and delete the entry. Each public method catches its own
 * exceptions and reports them as an error state and cause on the result.
 */
package com.lc.ibps.cloud.oauth.server.provider;

import com.aliyuncs.DefaultAcsClient;
import com.aliyuncs.IAcsClient;
import com.aliyuncs.dysmsapi.model.v20170525.SendSmsRequest;
import com.aliyuncs.dysmsapi.model.v20170525.SendSmsResponse;
import com.aliyuncs.exceptions.ClientException;
import com.aliyuncs.http.MethodType;
import com.aliyuncs.profile.DefaultProfile;
import com.aliyuncs.profile.IClientProfile;
import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.api.org.exception.OrgException;
import com.lc.ibps.base.core.encrypt.EncryptUtil;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.ExceptionUtil;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.db.tenant.utils.TenantUtil;
import com.lc.ibps.base.framework.request.signature.annotation.Signature;
import com.lc.ibps.base.web.util.CaptchaUtils;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.cloud.oauth.server.service.IRegService;
import com.lc.ibps.cloud.redis.utils.RedisUtil;
import com.lc.ibps.org.spi.SpiUserService;
import com.lc.ibps.org.spi.SpiUserServiceUtil;
import com.lc.ibps.register.constants.RegDBConstants;
import com.lc.ibps.register.domain.RegData;
import com.lc.ibps.register.persistence.entity.RegDataPo;
import com.lc.ibps.register.vo.ChangePasswdVo;
import com.taobao.api.ApiException;
import com.taobao.api.DefaultTaobaoClient;
import com.taobao.api.TaobaoClient;
import com.taobao.api.request.AlibabaAliqinFcSmsNumSendRequest;
import com.taobao.api.response.AlibabaAliqinFcSmsNumSendResponse;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.Extension;
import io.swagger.annotations.ExtensionProperty;

import java.util.concurrent.TimeUnit;

import net.sf.json.JSONObject;

import org.springframework.stereotype.Service;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * 注册服务接口
 */
@Api(tags = "用户注册中心", value = "注册")
@Service
public class RegisterProvider extends BaseProvider implements IRegService {
	/**
	 * Prefix passed to appConfig.getRedisKey together with the mobile number, so each number has
	 * its own verification-code entry shared by the send and verify methods.
	 */
	private static final String MOBILE_KEY = "register_mobile";
	/**
	 * Lifetime of a stored verification code; the unit is supplied at the Redis set calls as
	 * minutes, so a code is usable for 3 minutes.
	 */
	private static final int expired = 3;

	@Override
	@ApiOperation(value = "是否注册模式", notes = "是否注册模式")
	public APIResult<Boolean> open() {
		APIResult<Boolean> result = new APIResult<Boolean>();
		try {
			// Reports a static flag, so the catch below is only reached if reading it fails.
			result.setData(RegDBConstants.REGISTER_ENABLED);

		} catch (Exception e) {
			result.setState(StateEnum.ERROR_SYSTEM_AUTH.getCode());
			result.setCause(ExceptionUtil.analysisCause(e));
			logger.error("注册状态获取失败", e);
		}
		return result;
	}
	
	@Override
	@ApiOperation(value = "是否租户模式", notes = "是否租户模式")
	public APIResult<Boolean> openTenant() {
		APIResult<Boolean> result = new APIResult<Boolean>();
		try {
			result.setData(TenantUtil.isTenantEnabled());
		} catch (Exception e) {
			result.setState(StateEnum.ERROR_SAAS_TENANT.getCode());
			result.setCause(ExceptionUtil.analysisCause(e));
			logger.error("租户模式状态获取失败", e);
		}
		return result;
	}
	

	/**
	 * 获取注册信息
	 * 
	 * @param mobile
	 * @return
	 */
	@Override
	@ApiOperation(value = "获取注册信息", notes = "获取注册信息")
	public APIResult<RegDataPo> get(
			@ApiParam(name = "mobile", value = "手机号码", required = true) @RequestParam(name = "mobile", required = true) String mobile) {
		APIResult<RegDataPo> result = new APIResult<RegDataPo>();
		try {
			// When registration is disabled, no lookup happens and the result carries no data, but
			// the state is still not an error.
			if (RegDBConstants.REGISTER_ENABLED) {
				RegDataPo regDataPo = regDataRepository.getByMobile(mobile);
				result.setData(regDataPo);
			}
		} catch (Exception e) {
			result.setState(StateEnum.ERROR_SYSTEM_AUTH.getCode());
			result.setCause(ExceptionUtil.analysisCause(e));
			logger.error("注册状态获取失败", e);
		}
		return result;
	}

	/**
	 * 修改密码
	 * 
	 * @param changePasswdVo
	 * @return
	 */
	@Override
	@ApiOperation(value = "修改密码", notes = "修改密码", extensions = @Extension(properties = @ExtensionProperty(name = "submitCtrl", value = "Y")))
	@Signature
	public APIResult<Void> changePassword(
			@ApiParam(name = "changePasswdVo", value = "用户修改密码对象", required = true) @RequestBody(required = true) ChangePasswdVo changePasswdVo) {
		APIResult<Void> result = new APIResult<Void>();
		try {
			String[] userIds = changePasswdVo.getUserIds();
			String primitivePassword = changePasswdVo.getPrimitivePassword();
			String newPassword = changePasswdVo.getNewPassword();
			String repeatPassword = changePasswdVo.getRepeatPassword();
			// The stored password is compared in SHA-256 form, so the plain original password is
			// hashed before the check.
			String enPassword = EncryptUtil.encryptSha256(primitivePassword);
			// Only the first id in the array is used; an empty array or an unknown id raises an
			// exception here, which the catch turns into a failed result.
			RegDataPo regPo = regDataRepository.get(userIds[0]);
			// The checks run in order: original password first, then new versus repeat, then new
			// versus original. The first failing check decides the message the caller sees.
			if (!enPassword.equals(regPo.getPassWd())) {
				throw new OrgException("您输入的原始密码不正确");
			}
			if (!newPassword.equals(repeatPassword)) {
				throw new OrgException("您修改的密码和重复密码不相同");
			}
			if (primitivePassword.equals(newPassword)) {
				throw new OrgException("您修改的密码和原始密码相同");
			}
			// The plain new password is placed on the record, and the RegData built from it is
			// what updatePasswd persists.
			regPo.setPassWd(newPassword);
			RegData regData = regDataRepository.newInstance(regPo);
			regData.updatePasswd();
		} catch (Exception e) {
			result.setState(StateEnum.ERROR_SYSTEM_AUTH.getCode());
			result.setCause("用户修改密码失败," + ExceptionUtil.analysisCause(e));
			logger.error("用户修改密码失败", e);
		}
		return result;
	}

	/**
	 * 用户注册
	 * 
	 * @param regDataPo
	 * @return
	 */
	@Override
	@ApiOperation(value = "注册", notes = "传入注册对象", extensions = @Extension(properties = @ExtensionProperty(name = "submitCtrl", value = "Y")))
	@Signature
	public APIResult<Void> register(
			@ApiParam(name = "regDataPo", value = "用户注册对象", required = true) @RequestBody(required = true) RegDataPo regDataPo) {
		APIResult<Void> result = new APIResult<Void>();
		try {
			String code = regDataPo.getValidCode();
			String validCode = RedisUtil.redisTemplateString.opsForValue().get(appConfig.getRedisKey(MOBILE_KEY, regDataPo.getMobile()));
			// A missing entry means no code was sent for this number or the 3-minute lifetime has
			// passed; both give the same message.
			if (validCode == null) {
				throw new BaseException("验证码已过期或手机号码与验证码手机不匹配");
			}
			// The comparison ignores case. If the request carries no code, equalsIgnoreCase(null)
			// is false, so it fails as an incorrect code.
			if (!validCode.equalsIgnoreCase(code)) {
				throw new BaseException("验证码不正确");
			}
			// Runs before create, so an exception raised here stops registration before anything
			// is written.
			regDataRepository.isExist(regDataPo.getMobile());
			RegData regData = regDataRepository.newInstance(regDataPo);
			regData.create();
			// The code is deleted only after create succeeds, so it cannot be reused. On any
			// earlier failure it stays valid until it expires, letting the user retry.
			RedisUtil.redisTemplateString.delete(appConfig.getRedisKey(MOBILE_KEY, regDataPo.getMobile()));
			result.setMessage("用户注册成功");
		} catch (Exception e) {
			result.setState(StateEnum.ERROR_SYSTEM_AUTH.getCode());
			result.setCause("用户注册失败," + ExceptionUtil.analysisCause(e));
			logger.error("注册信息失败", e);
		}
		return result;
	}

	
	/**
	 * 重置密码-用户
	 * 
	 * @param regDataPo
	 * @return
	 */
	@Override
	@ApiOperation(value = "重置密码-用户注册使用", notes = "传入注册对象", extensions = @Extension(properties = @ExtensionProperty(name = "submitCtrl", value = "Y")))
	@Signature
	public APIResult<Void> resetPasswd(
			@ApiParam(name = "regDataPo", value = "用户注册对象", required = true) @RequestBody(required = true) RegDataPo regDataPo) {
		APIResult<Void> result = new APIResult<Void>();
		try {
			String code = regDataPo.getValidCode();
			String validCode = RedisUtil.redisTemplateString.opsForValue().get(appConfig.getRedisKey(MOBILE_KEY, regDataPo.getMobile()));
			if (validCode == null) {
				throw new BaseException("验证码已过期或手机号码与验证码手机不匹配");
			}
			if (!validCode.equalsIgnoreCase(code)) {
				throw new BaseException("验证码不正确");
			}
			// The submitted password must be saved before regDataPo is replaced by the stored
			// record on the next line, because that replacement discards the request object.
			String pwd = regDataPo.getPassWd();
			// If no record exists for the number, getByMobile gives nothing to update, and the
			// following call fails inside the try, producing a failed result.
			regDataPo = regDataRepository.getByMobile(regDataPo.getMobile());
			regDataPo.setPassWd(pwd);
			RegData regData = regDataRepository.newInstance(regDataPo);
			regData.updatePasswd();
			// The key is built from the stored record's mobile, which is the same number the code
			// was looked up under.
			RedisUtil.redisTemplateString.delete(appConfig.getRedisKey(MOBILE_KEY, regDataPo.getMobile()));
			result.setMessage("密码重置成功");
		} catch (Exception e) {
			result.setState(StateEnum.ERROR_SYSTEM_AUTH.getCode());
			result.setCause("密码重置失败," + ExceptionUtil.analysisCause(e));
			logger.error("密码重置失败", e);
		}
		return result;
	}
	
	
	/**
	 * 重置密码-企业
	 * 
	 * @param regDataPo
	 * @return
	 */
	@Override
	@ApiOperation(value = "重置密码-企业注册使用", notes = "传入注册对象", extensions = @Extension(properties = @ExtensionProperty(name = "submitCtrl", value = "Y")))
	@Signature
	public APIResult<Void> resetPasswdTenant(
			@ApiParam(name = "regDataPo", value = "用户注册对象", required = true) @RequestBody(required = true) RegDataPo regDataPo) {
		APIResult<Void> result = new APIResult<Void>();
		try {
			String code = regDataPo.getValidCode();
			String validCode = RedisUtil.redisTemplateString.opsForValue().get(appConfig.getRedisKey(MOBILE_KEY, regDataPo.getMobile()));
			if (validCode == null) {
				throw new BaseException("验证码已过期或手机号码与验证码手机不匹配");
			}
			if (!validCode.equalsIgnoreCase(code)) {
				throw new BaseException("验证码不正确");
			}
			// Tenant users are not kept in regDataRepository, so the password change is delegated
			// to the loaded SpiUserService, keyed by mobile number.
			SpiUserService service = SpiUserServiceUtil.load();
			service.updateTenantPassword(regDataPo.getMobile(), regDataPo.getPassWd());
			RedisUtil.redisTemplateString.delete(appConfig.getRedisKey(MOBILE_KEY, regDataPo.getMobile()));
			result.setMessage("密码重置成功");
		} catch (Exception e) {
			result.setState(StateEnum.ERROR_SYSTEM_AUTH.getCode());
			result.setCause("密码重置失败," + ExceptionUtil.analysisCause(e));
			logger.error("密码重置失败", e);
		}
		return result;
	}
	
	/**
	 * 发送验证码
	 * 
	 * @param mobile
	 * @param forget
	 * @return
	 */
	@Override
	@ApiOperation(value = "发送验证码", notes = "传入注册对象")
	public APIResult<Void> sendSms(
			@ApiParam(name = "mobile", value = "手机号码", required = true) @RequestParam(name = "mobile", required = true) String mobile,
			@ApiParam(name = "forget", value = "是否重置密码", required = true) @RequestParam(name = "forget", required = true) boolean forget) {
		APIResult<Void> result = new APIResult<Void>();
		try {
			RegDataPo po = regDataRepository.getByMobile(mobile);
			// forget=true means a reset, so the number must already be registered. forget=false
			// means sign-up, so it must not be. Only the remaining two combinations send a code.
			if (forget && BeanUtils.isEmpty(po)) {
				throw new OrgException("用户不存在！");
			} else if (!forget && BeanUtils.isNotEmpty(po)) {
				throw new OrgException("用户已注册！");
			}else {
				// The sms.model property defaults to "enterprise"; any other value, in any case,
				// selects the personal sender.
				String model = AppUtil.getProperty("sms.model", "enterprise");
				if ("enterprise".equalsIgnoreCase(model)) {
					// The result is replaced by the sender's result. If the sender throws, the
					// original result object is kept and filled in by the catch blocks below.
					result = enterprise(mobile);
				} else {
					result = personal(mobile);
				}
			}
		} catch (OrgException e) {
			result.setState(StateEnum.ERROR_SYSTEM_AUTH.getCode());
			result.setCause(ExceptionUtil.analysisCause(e));
			logger.error("短信发送失败", e);
		} catch (Exception e) {
			result.setState(StateEnum.ERROR_SYSTEM_AUTH.getCode());
			result.setCause(ExceptionUtil.analysisCause(e));
			logger.error("短信发送失败", e);
		}
		return result;
	}

	/**
	 * 发送验证码-企业
	 * 
	 * @param mobile
	 * @param forget
	 * @return
	 */
	@Override
	@ApiOperation(value = "发送验证码", notes = "传入注册对象")
	public APIResult<Void> sendSmsTenant(
			@ApiParam(name = "mobile", value = "手机号码", required = true) @RequestParam(name = "mobile", required = true) String mobile,
			@ApiParam(name = "forget", value = "是否重置密码", required = true) @RequestParam(name = "forget", required = true) boolean forget) {
		APIResult<Void> result = new APIResult<Void>();
		try {
			SpiUserService service = SpiUserServiceUtil.load();
			// Same existence rules as sendSms, but the user's existence is decided by the SPI
			// tenant-user check rather than the registration table.
			boolean isTenantUser = service.isTenantUser(mobile);
			if (forget && !isTenantUser) {
				throw new OrgException("用户不存在！");
			} else if (!forget && isTenantUser) {
				throw new OrgException("用户已注册！");
			}else{
				String model = AppUtil.getProperty("sms.model", "enterprise");
				if ("enterprise".equalsIgnoreCase(model)) {
					result = enterprise(mobile);
				} else {
					result = personal(mobile);
				}
			}
		} catch (OrgException e) {
			result.setState(StateEnum.ERROR_SYSTEM_AUTH.getCode());
			result.setCause(ExceptionUtil.analysisCause(e));
			logger.error("短信发送失败", e);
		} catch (Exception e) {
			result.setState(StateEnum.ERROR_SYSTEM_AUTH.getCode());
			result.setCause(ExceptionUtil.analysisCause(e));
			logger.error("短信发送失败", e);
		}
		return result;
	}

	/**
	 * 个人短信发送
	 * 
	 * @param mobile
	 * @return
	 * @throws ApiException
	 */
	private APIResult<Void> personal(String mobile) throws ApiException {
		APIResult<Void> result = new APIResult<Void>();
		String smsApiMode = AppUtil.getProperty("sms.api.mode");
		// Two-step lookup: the value of sms.api.mode is itself used as a property name, and that
		// property holds the gateway URL.
		String smsApiUrl = AppUtil.getProperty(smsApiMode);
		String smsApiAppkey = AppUtil.getProperty("sms.api.appkey");
		String smsApiSecret = AppUtil.getProperty("sms.api.secret");
		String smsApiType = AppUtil.getProperty("sms.api.type");
		String smsApiSignName = AppUtil.getProperty("sms.api.signName");
		String smsApiTemplateCode = AppUtil.getProperty("sms.api.templateCode");
		TaobaoClient client = new DefaultTaobaoClient(smsApiUrl, smsApiAppkey, smsApiSecret);
		AlibabaAliqinFcSmsNumSendRequest req = new AlibabaAliqinFcSmsNumSendRequest();
		req.setSmsType(smsApiType);
		req.setSmsFreeSignName(smsApiSignName);
		// The 6-digit code goes into the template parameter JSON under "number" and is stored in
		// Redis only after a successful send.
		String captcha = CaptchaUtils.generateNum(6);
		req.setSmsParamString("{\"number\":\"" + captcha + "\"}");
		req.setRecNum(mobile);
		req.setSmsTemplateCode(smsApiTemplateCode);
		AlibabaAliqinFcSmsNumSendResponse rsp = client.execute(req);
		String body = rsp.getBody();
		// The raw response body is parsed to a map and then to a JSONObject. The send counts as
		// successful only when the top-level key checked next is present.
		JSONObject smsJsonObj = JSONObject.fromObject(JacksonUtil.toMap(body));
		if (smsJsonObj.containsKey("alibaba_aliqin_fc_sms_num_send_response")) {
			// The set replaces any earlier code for this number and restarts the 3-minute
			// lifetime, so only the most recent code is accepted.
			RedisUtil.redisTemplateString.opsForValue().set(appConfig.getRedisKey(MOBILE_KEY, mobile), captcha, expired, TimeUnit.MINUTES);
			// The log masks the number: for an 11-character number, characters 0–2 and 7–10 are
			// kept and the middle four are replaced by asterisks.
			logger.info(mobile.substring(0, 3) + "****" + mobile.substring(7) + "：短信验证码已发送");
			result.setMessage("短信发送成功");
		} else {
			result.setState(StateEnum.ERROR_SYSTEM_AUTH.getCode());
			result.setCause("短信发送失败");
		}
		return result;
	}

	/**
	 * 企业短信发送
	 * 
	 * @param mobile
	 *            电话号码
	 * @return
	 * @throws ClientException
	 */
	private APIResult<Void> enterprise(String mobile) throws ClientException {
		APIResult<Void> result = new APIResult<Void>();
		String smsApiAppkey = AppUtil.getProperty("enterprise.sms.api.appkey");
		String smsApiSecret = AppUtil.getProperty("enterprise.sms.api.secret");
		String smsApiSignName = AppUtil.getProperty("enterprise.sms.api.signName");
		String smsApiTemplateCode = AppUtil.getProperty("enterprise.sms.api.templateCode");
		// 可自助调整超时时间
		System.setProperty("sun.net.client.defaultConnectTimeout", "10000");
		System.setProperty("sun.net.client.defaultReadTimeout", "10000");

		// 初始化acsClient
		String product = "Dysmsapi";
		String domain = "dysmsapi.aliyuncs.com";
		// The credentials come from the enterprise.* properties, which are separate from the
		// sms.api.* ones used by personal.
		IClientProfile profile = DefaultProfile.getProfile("cn-hangzhou", smsApiAppkey, smsApiSecret);
		// The endpoint is registered again on every send, before the client is built from the
		// profile.
		DefaultProfile.addEndpoint("cn-hangzhou", "cn-hangzhou", product, domain);
		IAcsClient acsClient = new DefaultAcsClient(profile);

		// 组装请求对象
		SendSmsRequest request = new SendSmsRequest();
		request.setMethod(MethodType.POST);
		// 必填:待发送手机号码
		request.setPhoneNumbers(mobile);
		// 必填:短信签名
		request.setSignName(smsApiSignName);
		// 必填:短信模板
		request.setTemplateCode(smsApiTemplateCode);

		// 可选:模板中的变量替换JSON串
		String captcha = CaptchaUtils.generateNum(6);
		// The template parameter carries the generated code under the same "number" key used by
		// personal.
		request.setTemplateParam("{\"number\":\"" + captcha + "\"}");
		// 此处可能会抛出异常
		SendSmsResponse sendSmsResponse = acsClient.getAcsResponse(request);
		// The null check comes first so a missing code in the response counts as a failure rather
		// than throwing. Only the exact string "OK" is treated as sent.
		if (sendSmsResponse.getCode() != null && sendSmsResponse.getCode().equals("OK")) {
			RedisUtil.redisTemplateString.opsForValue().set(appConfig.getRedisKey(MOBILE_KEY, mobile), captcha, expired, TimeUnit.MINUTES);
			logger.info(mobile.substring(0, 3) + "****" + mobile.substring(7) + "：短信验证码已发送");
			result.setMessage("短信发送成功");
		} else {
			// A rejected send still returns normally, with an error state and no Redis entry, so a
			// later verify finds no code.
			result.setState(StateEnum.ERROR_SYSTEM_AUTH.getCode());
			result.setCause("短信发送失败");
		}
		return result;
	}

}
