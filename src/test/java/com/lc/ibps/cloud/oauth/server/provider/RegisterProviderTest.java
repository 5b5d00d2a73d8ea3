/*
 * Drives the /register endpoints end to end through MockMvc, inside the full application context,
 * against in-memory H2, a real Redis reached through RedisUtil, and the local SMS gateway on port
 * 18090. The helpers seed a verification code straight into Redis under the key the service is
 * expected to read, post the requests, and then check both the JSON envelope and the rows in
 * IBPS_REG_DATA or IBPS_TENANT_USER. Each test uses its own mobile numbers, because the rows and
 * Redis keys left by earlier tests stay in place during the run.
 */
package com.lc.ibps.cloud.oauth.server.provider;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.aliyuncs.utils.EnvironmentUtils;
import com.lc.ibps.base.core.encrypt.EncryptUtil;
import com.lc.ibps.cloud.oauth.server.config.AppConfig;
import com.lc.ibps.cloud.redis.utils.RedisUtil;

import gateway.SmsGateway;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.test.web.servlet.ResultMatcher;

/**
 * 注册服务接口测试：整个应用上下文、真实 Redis、内存 H2、本机短信网关替身
 */
@SpringBootTest(properties = {"spring.datasource.url=jdbc:h2:mem:register", "sms.api.url=http://localhost:18090/router/rest"})
@AutoConfigureMockMvc
class RegisterProviderTest {
	// withCode writes this into Redis, so a request can present either a matching code or a
	// deliberately different one.
	private static final String CODE = "123456";
	@Autowired
	private MockMvc mvc;
	@Autowired
	private AppConfig appConfig;
	@Autowired
	private JdbcTemplate jdbcTemplate;

	// Runs once before any test; it is static as JUnit requires. It starts the gateway on 18090,
	// the port named in sms.api.url, and routes the Aliyun SDK's HTTP traffic through that gateway
	// as a proxy.
	@BeforeAll
	static void startGateway() throws Exception {
		SmsGateway.main(new String[] {"18090"});
		EnvironmentUtils.setHttpProxy("http://localhost:18090");
	}

	// The key under which the tests expect the service to keep a mobile's code, for example
	// <application name>:register_mobile:13700000001.
	private String key(String mobile) {
		return appConfig.getRedisKey("register_mobile", mobile);
	}

	private static ResultMatcher state(int state) {
		return jsonPath("$.state").value(state);
	}

	private static ResultMatcher cause(String cause) {
		return jsonPath("$.cause").value(cause);
	}

	// Stores CODE first and then posts the given code, so passing anything other than CODE
	// exercises the mismatch path. The JSON is concatenated without escaping, so the values must
	// not contain quotes.
	private ResultActions withCode(String path, String mobile, String password, String validCode) throws Exception {
		RedisUtil.redisTemplateString.opsForValue().set(key(mobile), CODE);
		return mvc.perform(post("/register/" + path).contentType(MediaType.APPLICATION_JSON)
				.content("{\"mobile\":\"" + mobile + "\",\"passWd\":\"" + password + "\",\"validCode\":\"" + validCode + "\"}"));
	}

	// Clears any stored code first, so the later Redis checks see only what this request wrote.
	// The mobile and forget values go as form parameters, not as JSON.
	private ResultActions sendSms(String path, String mobile, boolean forget) throws Exception {
		RedisUtil.redisTemplateString.delete(key(mobile));
		return mvc.perform(post("/register/" + path).param("mobile", mobile).param("forget", String.valueOf(forget)));
	}

	// Registers with a valid code, asserts the success message, and returns the generated ID that
	// changePassword needs; queryForObject throws if no row was written.
	private String register(String mobile, String password) throws Exception {
		withCode("register", mobile, password, CODE).andExpect(jsonPath("$.message").value("用户注册成功"));
		return jdbcTemplate.queryForObject("SELECT ID FROM IBPS_REG_DATA WHERE MOBILE = ?", String.class, mobile);
	}

	// Gives null when PASS_WD is NULL, and throws when no row, or more than one row, has the
	// mobile.
	private String passWd(String table, String mobile) {
		return jdbcTemplate.queryForObject("SELECT PASS_WD FROM " + table + " WHERE MOBILE = ?", String.class, mobile);
	}

	private ResultActions changePassword(String id, String primitive, String newPassword, String repeat) throws Exception {
		return mvc.perform(post("/register/changePassword").contentType(MediaType.APPLICATION_JSON).content("{\"userIds\":[\"" + id
				+ "\"],\"primitivePassword\":\"" + primitive + "\",\"newPassword\":\"" + newPassword + "\",\"repeatPassword\":\"" + repeat + "\"}"));
	}

	// A missing key gives null here, so the test fails with NullPointerException instead of an
	// assertion message.
	private void assertCodeSent(String mobile) {
		assertTrue(RedisUtil.redisTemplateString.opsForValue().get(key(mobile)).matches("\\d{6}"));
	}

	@Test
	void open() throws Exception {
		mvc.perform(get("/register/open")).andExpect(jsonPath("$.data").value(true));
	}

	@Test
	void openTenant() throws Exception {
		mvc.perform(get("/register/openTenant")).andExpect(jsonPath("$.data").value(true));
	}

	@Test
	void getRegistration() throws Exception {
		register("13700000001", "pw");
		mvc.perform(get("/register/get").param("mobile", "13700000001")).andExpect(jsonPath("$.data.passWd").value(EncryptUtil.encryptSha256("pw")));
	}

	// Registration must store the hash and delete the code, so the same code cannot be used twice.
	@Test
	void registerConsumesCode() throws Exception {
		register("13700000002", "pw");
		assertEquals(EncryptUtil.encryptSha256("pw"), passWd("IBPS_REG_DATA", "13700000002"));
		assertNull(RedisUtil.redisTemplateString.opsForValue().get(key("13700000002")));
	}

	// Checks three failures: a wrong code while one is stored, no stored code at all, and a mobile
	// that is already registered.
	@Test
	void codeRules() throws Exception {
		withCode("register", "13700000003", "pw", "654321").andExpect(cause("用户注册失败,验证码不正确"));
		// Removes the code that withCode stored; the next body also leaves out passWd and still
		// expects the expired-code cause.
		RedisUtil.redisTemplateString.delete(key("13700000003"));
		mvc.perform(post("/register/register").contentType(MediaType.APPLICATION_JSON).content("{\"mobile\":\"13700000003\",\"validCode\":\"123456\"}"))
				.andExpect(cause("用户注册失败,验证码已过期或手机号码与验证码手机不匹配"));
		register("13700000004", "pw");
		// A valid code for a registered mobile must still be refused as already registered.
		withCode("register", "13700000004", "pw", CODE).andExpect(cause("用户注册失败,用户已注册！"));
	}

	@Test
	void changePassword() throws Exception {
		String id = register("13700000005", "old");
		changePassword(id, "old", "new", "new").andExpect(state(200));
		assertEquals(EncryptUtil.encryptSha256("new"), passWd("IBPS_REG_DATA", "13700000005"));
	}

	@Test
	void changePasswordRules() throws Exception {
		String id = register("13700000006", "old");
		changePassword(id, "bad", "new", "new").andExpect(cause("用户修改密码失败,您输入的原始密码不正确"));
		changePassword(id, "old", "new", "other").andExpect(cause("用户修改密码失败,您修改的密码和重复密码不相同"));
		changePassword(id, "old", "old", "old").andExpect(cause("用户修改密码失败,您修改的密码和原始密码相同"));
		assertEquals(EncryptUtil.encryptSha256("old"), passWd("IBPS_REG_DATA", "13700000006"));
	}

	@Test
	void resetPasswd() throws Exception {
		// A reset must replace the hash and consume the code, just as registration does.
		register("13700000007", "old");
		withCode("resetPasswd", "13700000007", "new", CODE).andExpect(jsonPath("$.message").value("密码重置成功"));
		assertEquals(EncryptUtil.encryptSha256("new"), passWd("IBPS_REG_DATA", "13700000007"));
		assertNull(RedisUtil.redisTemplateString.opsForValue().get(key("13700000007")));
	}

	@Test
	void sendSmsEnterprise() throws Exception {
		sendSms("sendSms", "13700000008", false).andExpect(jsonPath("$.message").value("短信发送成功"));
		assertCodeSent("13700000008");
	}

	@Test
	void sendSmsPersonal() throws Exception {
		// Spring reads system properties live, so this switches the send path for this request
		// only; finally clears it so later tests use the default path.
		System.setProperty("sms.model", "personal");
		try {
			sendSms("sendSms", "13700000009", false).andExpect(jsonPath("$.message").value("短信发送成功"));
		} finally {
			System.clearProperty("sms.model");
		}
		assertCodeSent("13700000009");
	}

	@Test
	void sendSmsRules() throws Exception {
		// Expects forget=true to fail for an unknown mobile and forget=false to fail for a
		// registered one.
		sendSms("sendSms", "13700000010", true).andExpect(cause("用户不存在！"));
		register("13700000011", "pw");
		sendSms("sendSms", "13700000011", false).andExpect(cause("用户已注册！"));
		// A blank template code makes the gateway answer with a template error. The service must
		// report that send as failed and must leave no code in Redis.
		System.setProperty("enterprise.sms.api.templateCode", "");
		try {
			sendSms("sendSms", "13700000012", false).andExpect(cause("短信发送失败"));
		} finally {
			System.clearProperty("enterprise.sms.api.templateCode");
		}
		assertNull(RedisUtil.redisTemplateString.opsForValue().get(key("13700000012")));
	}

	@Test
	void sendSmsTenant() throws Exception {
		// Tenant rows are inserted directly with no password, which is why the reset test can
		// expect PASS_WD to start as NULL.
		jdbcTemplate.update("INSERT INTO IBPS_TENANT_USER (ID, MOBILE) VALUES ('t1', '13600000001')");
		sendSms("sendSmsTenant", "13600000001", true).andExpect(jsonPath("$.message").value("短信发送成功"));
		assertCodeSent("13600000001");
		sendSms("sendSmsTenant", "13600000002", true).andExpect(cause("用户不存在！"));
		sendSms("sendSmsTenant", "13600000001", false).andExpect(cause("用户已注册！"));
	}

	@Test
	void resetPasswdTenant() throws Exception {
		jdbcTemplate.update("INSERT INTO IBPS_TENANT_USER (ID, MOBILE) VALUES ('t3', '13600000003')");
		// A wrong code must leave PASS_WD NULL; the correct code then stores the hash and deletes
		// the key.
		withCode("resetPasswdTenant", "13600000003", "new", "654321").andExpect(cause("密码重置失败,验证码不正确"));
		assertNull(passWd("IBPS_TENANT_USER", "13600000003"));
		withCode("resetPasswdTenant", "13600000003", "new", CODE).andExpect(jsonPath("$.message").value("密码重置成功"));
		assertEquals(EncryptUtil.encryptSha256("new"), passWd("IBPS_TENANT_USER", "13600000003"));
		assertNull(RedisUtil.redisTemplateString.opsForValue().get(key("13600000003")));
	}
}
