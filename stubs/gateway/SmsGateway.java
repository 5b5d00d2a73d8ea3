/*
 * 替身：阿里云 Dysms SendSms 与淘宝 TOP alibaba.aliqin.fc.sms.num.send 两个短信网关（外部服务，此处无法访问）。
 * 只用 JDK，不进服务的 jar；校验请求，把短信打印成一行即为送达，并按各接口自己的格式应答。
 * 启动：java stubs/gateway/SmsGateway.java 8090；阿里云 SDK 以它为 HTTP 代理（HTTP_PROXY）。
 */
package gateway;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class SmsGateway {
	public static void main(String[] args) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/", SmsGateway::send);
		server.start();
	}

	private static void send(HttpExchange exchange) throws IOException {
		Map<String, String> params = new HashMap<>();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : (exchange.getRequestURI().getRawQuery() + "&" + body).split("&")) {
			String[] kv = pair.split("=", 2);
			if (kv.length == 2) {
				params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
			}
		}
		boolean aliyun = "SendSms".equals(params.get("Action"));
		String mobile = params.get(aliyun ? "PhoneNumbers" : "rec_num");
		String sign = params.get(aliyun ? "SignName" : "sms_free_sign_name");
		String template = params.get(aliyun ? "TemplateCode" : "sms_template_code");
		String param = params.get(aliyun ? "TemplateParam" : "sms_param");
		// Only the method name, the mobile's format, the sign name and the template code are
		// checked. The request signature and access key that the real Dysms and TOP services
		// verify are ignored, so any credentials pass.
		String error = !aliyun && !"alibaba.aliqin.fc.sms.num.send".equals(params.get("method")) ? "isv.METHOD_NOT_SUPPORTED"
				: mobile == null || !mobile.matches("1\\d{10}") ? "isv.MOBILE_NUMBER_ILLEGAL"
				: sign == null || sign.isBlank() ? "isv.SMS_SIGNATURE_ILLEGAL"
				: template == null || template.isBlank() ? "isv.SMS_TEMPLATE_ILLEGAL" : null;
		String id = UUID.randomUUID().toString();
		String answer;
		if (error == null) {
			System.out.println("短信已送达 手机=" + mobile + " 签名=" + sign + " 模板=" + template + " 参数=" + param);
			answer = aliyun ? "{\"Code\":\"OK\",\"Message\":\"OK\",\"RequestId\":\"" + id + "\",\"BizId\":\"" + id + "\"}"
					: "{\"alibaba_aliqin_fc_sms_num_send_response\":{\"result\":{\"err_code\":\"0\",\"success\":true},\"request_id\":\"" + id + "\"}}";
		} else {
			answer = aliyun ? "{\"Code\":\"" + error + "\",\"Message\":\"" + error + "\",\"RequestId\":\"" + id + "\"}"
					: "{\"error_response\":{\"code\":15,\"msg\":\"Remote service error\",\"sub_code\":\"" + error + "\",\"request_id\":\"" + id + "\"}}";
		}
		byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
		exchange.sendResponseHeaders(200, bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}
}
