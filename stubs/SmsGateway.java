// Stand-in for the Aliyun SMS gateway's SendSms, which can't be reached from here. The Aliyun SDK
// reaches it as its proxy: HTTP_PROXY=http://127.0.0.1:8089.
import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.*;

public class SmsGateway {

    public static void main(String[] args) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8089), 0);
        server.createContext("/", exchange -> {
            Map<String, String> params = new HashMap<>();
            for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
                String[] kv = pair.split("=", 2);
                params.put(kv[0], URLDecoder.decode(kv[1], UTF_8));
            }
            String phone = params.get("PhoneNumbers"), code = "OK", message = "OK";
            if (!phone.matches("1\\d{10}")) {
                code = "isv.MOBILE_NUMBER_ILLEGAL";
                message = "invalid mobile number";
            } else {
                System.out.println("SMS to " + phone + " signed " + params.get("SignName") + ", template "
                        + params.get("TemplateCode") + ", params " + params.get("TemplateParam"));
            }
            // The request's signature and access key are never checked, and the reply holds only
            // Code and Message, whereas the real SendSms checks both and also returns RequestId
            // and BizId.
            byte[] answer = ("{\"Code\":\"" + code + "\",\"Message\":\"" + message + "\"}").getBytes(UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        System.out.println("Listening on 8089");
    }
}
