/*
 * Sends one SMS through the Aliyun Dysmsapi service and reduces the reply to a single string: null
 * on success, otherwise an error text. The static sendSms builds a client profile for the fixed
 * region, registers the endpoint, and fills a POST SendSmsRequest from the AliyunClient fields. It
 * then sends the request and inspects the response code.
 */
package com.jz.service;

import com.aliyuncs.DefaultAcsClient;
import com.aliyuncs.IAcsClient;
import com.aliyuncs.dysmsapi.model.v20170525.SendSmsRequest;
import com.aliyuncs.dysmsapi.model.v20170525.SendSmsResponse;
import com.aliyuncs.http.MethodType;
import com.aliyuncs.profile.DefaultProfile;
import com.aliyuncs.profile.IClientProfile;
import com.jz.beans.AliyunClient;
import com.jz.common.utils.json.GsonTools;

public class AliyunInvokeService {

    // 产品名称:云通信短信API产品,开发者无需替换
    private static final String product = "Dysmsapi";
    // 产品域名,开发者无需替换
    private static final String domain = "dysmsapi.aliyuncs.com";

    private static final String endpointName = "cn-beijing";

    public static String sendSms(String accessKeyId, String accessKeySecret, AliyunClient aliyunClient) throws Exception {
        IClientProfile profile = DefaultProfile.getProfile(endpointName, accessKeyId, accessKeySecret);
        // Registers the product domain under the region name on every call, before the client that
        // uses it is created.
        DefaultProfile.addEndpoint(endpointName, endpointName, product, domain);
        IAcsClient acsClient = new DefaultAcsClient(profile);
        //组装请求对象
        SendSmsRequest request = new SendSmsRequest();
        request.setMethod(MethodType.POST);
        //使用post提交
        request.setPhoneNumbers(aliyunClient.getPhone());
        request.setSignName(aliyunClient.getSignName());
        request.setTemplateCode(aliyunClient.getTemplate());
        if (null != aliyunClient.getTemplateParams()) {
            // Template parameters go out as one JSON string; when they are null, no parameter
            // field is set.
            request.setTemplateParam(GsonTools.gson.toJson(aliyunClient.getTemplateParams()));
        }
        //hint 此处可能会抛出异常，注意catch
        SendSmsResponse sendSmsResponse = acsClient.getAcsResponse(request);
        if (null == sendSmsResponse) {
            return "系统错误";
        } else {
            // The code "OK" in any letter case counts as success and yields null, which callers
            // read as sent.
            if ("OK".equalsIgnoreCase(sendSmsResponse.getCode())) {
                return null;
            } else {
                return sendSmsResponse.getMessage();
            }
        }
    }

}
