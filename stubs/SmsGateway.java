// Stand-in for the Aliyun SMS gateway (SendSms), so that SMS can be sent on this machine. The Aliyun
// SDK reaches it as its HTTP proxy: HTTP_PROXY=http://127.0.0.1:PORT. Run: java stubs/SmsGateway.java [PORT]
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class SmsGateway {

    // The one access key that the gateway knows: the project's aliyun.access.key.id.
    private static final String accessKeyId = "jz-sms-key";

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            Map<String, String> params = new HashMap<>();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            for (String pair : (exchange.getRequestURI().getRawQuery() + "&" + body).split("&")) {
                String[] kv = pair.split("=", 2);
                if (kv.length == 2) {
                    params.put(kv[0], URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
                }
            }
            String phone = params.getOrDefault("PhoneNumbers", "");
            int status = 200;
            String code = "OK";
            if (!accessKeyId.equals(params.get("AccessKeyId"))) {
                status = 404;
                code = "InvalidAccessKeyId.NotFound";
            } else if (!phone.matches("1\\d{10}")) {
                code = "isv.MOBILE_NUMBER_ILLEGAL";
            } else {
                System.out.println("SMS to " + phone + " signed " + params.get("SignName") + ", template "
                        + params.get("TemplateCode") + ", params " + params.get("TemplateParam"));
            }
            String message = status == 404 ? "Specified access key is not found." : code.equals("OK") ? "OK" : "invalid mobile number";
            byte[] answer = ("{\"Code\":\"" + code + "\",\"Message\":\"" + message + "\",\"RequestId\":\""
                    + UUID.randomUUID() + "\",\"BizId\":\"" + System.nanoTime() + "\"}").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(status, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        System.out.println("SMS gateway stand-in on port " + port);
    }
}
