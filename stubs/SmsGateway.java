// Stand-in for the Aliyun SMS gateway's SendSms, which can't be reached from here. The Aliyun SDK
// reaches it as its proxy, HTTP_PROXY=http://127.0.0.1:PORT. Run: java stubs/SmsGateway.java [PORT]
import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.*;

public class SmsGateway {

    // The only key it knows: the project's aliyun.access.key.id.
    private static final String accessKeyId = "jz-sms-key";

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            Map<String, String> params = new HashMap<>();
            for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
                String[] kv = pair.split("=", 2);
                params.put(kv[0], URLDecoder.decode(kv[1], UTF_8));
            }
            String phone = params.get("PhoneNumbers"), code = "OK", message = "OK";
            int status = 200;
            if (!accessKeyId.equals(params.get("AccessKeyId"))) {
                status = 404;
                code = "InvalidAccessKeyId.NotFound";
                message = "access key not found";
            } else if (!phone.matches("1\\d{10}")) {
                code = "isv.MOBILE_NUMBER_ILLEGAL";
                message = "invalid mobile number";
            } else {
                System.out.println("SMS to " + phone + " signed " + params.get("SignName") + ", template "
                        + params.get("TemplateCode") + ", params " + params.get("TemplateParam"));
            }
            byte[] answer = ("{\"Code\":\"" + code + "\",\"Message\":\"" + message + "\",\"RequestId\":\""
                    + UUID.randomUUID() + "\"}").getBytes(UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(status, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        System.out.println("Listening on " + port);
    }
}
