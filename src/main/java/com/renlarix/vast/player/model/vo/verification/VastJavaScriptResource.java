/*
 * Reads a verification script node: its text as the URI, the browserOptional flag defaulting to
 * false, and the apiFramework attribute matched against the ApiFramework values.
 */
package com.renlarix.vast.player.model.vo.verification;

import com.renlarix.vast.player.model.EnumWithValue;
import com.renlarix.vast.player.model.VastUtils;

import org.w3c.dom.Node;

public class VastJavaScriptResource extends VastBaseVerificationResource {

    private String uri;
    private ApiFramework apiFramework;
    private Boolean browserOptional;

    VastJavaScriptResource(Node node) throws Exception {
        this.uri = VastUtils.getElementValue(node);

        this.browserOptional = VastUtils.getBoolNodeAttribute("browserOptional", node);
        // Defaulting here lets isBrowserOptional unbox to a primitive boolean without a
        // NullPointerException when the attribute is absent.
        if (this.browserOptional == null) {
            this.browserOptional = false;
        }

        String apiFrameworkValue = VastUtils.getStringNodeAttribute("apiFramework", node);
        // An attribute value that matches no constant leaves apiFramework null.
        this.apiFramework = ApiFramework.fromValue(apiFrameworkValue);
    }

    public String getUri() {
        return uri;
    }

    public ApiFramework getApiFramework() {
        return apiFramework;
    }

    public boolean isBrowserOptional() {
        return browserOptional;
    }

    public enum ApiFramework implements EnumWithValue {
        OMID("omid");

        private String value;

        ApiFramework(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        @Override
        public String getStringValue() {
            return value;
        }

        /**
         * Compares ignoring case, so "OMID" and "omid" both give OMID. A null argument matches
         * nothing, because equalsIgnoreCase returns false for null, and the method then returns
         * null.
         */
        public static ApiFramework fromValue(String value) {
            for (ApiFramework apiFramework : ApiFramework.values()) {
                if (apiFramework.getValue().equalsIgnoreCase(value)) {
                    return apiFramework;
                }
            }
            return null;
        }
    }
}
