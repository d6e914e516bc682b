/*
 * Holds one SMS request: the phone, sign name and template are fixed when the static factory
 * builds it, and template parameters are added one at a time afterwards.
 */
package com.jz.beans;

import java.util.LinkedHashMap;
import java.util.Map;

public class AliyunClient {

    private final String phone;

    private final String signName;

    private final String template;

    private Map<String, String> templateParams;

    private AliyunClient(String phone, String signName, String template) {
        this.phone = phone;
        this.signName = signName;
        this.template = template;
    }

    public static AliyunClient of(String phone, String signName, String template) {
        return new AliyunClient(phone, signName, template);
    }

    public void addTemplateParam(String key, String value) {
        // The map is created on the first added parameter, so getTemplateParams returns null until
        // then; LinkedHashMap keeps insertion order, and a repeated key overwrites its value.
        if (null == templateParams) {
            templateParams = new LinkedHashMap<>();
        }
        templateParams.put(key, value);
    }

    public String getPhone() {
        return phone;
    }

    public String getSignName() {
        return signName;
    }

    public String getTemplate() {
        return template;
    }

    public Map<String, String> getTemplateParams() {
        return templateParams;
    }
}
