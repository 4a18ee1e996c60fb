package com.elredor.passportphoto.entity;

/**
 * Reply of the WeChat order request (api/wxpay): a code, a message and info. info.errorMsg is
 * "success" when the order was created, and then info.responseData.app_response holds the fields
 * of the WeChat SDK's pay request.
 */
public class Wxplyentity {

    private int code;
    private String msg;
    private InfoBean info;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public InfoBean getInfo() {
        return info;
    }

    /**
     * Outcome of the order request and, on success, the prepay data.
     */
    public static class InfoBean {
        private String errorMsg;
        private ResponseDataBean responseData;

        public String getErrorMsg() {
            return errorMsg;
        }

        public ResponseDataBean getResponseData() {
            return responseData;
        }
    }

    /**
     * Wrapper around the app pay parameters.
     */
    public static class ResponseDataBean {
        private AppResponseBean app_response;

        public AppResponseBean getApp_response() {
            return app_response;
        }
    }

    /**
     * The parameters of a WeChat app payment request.
     */
    public static class AppResponseBean {
        private String appid;
        private String partnerid;
        private String prepayid;
        private String noncestr;
        private long timestamp;
        private String sign;

        public String getAppid() {
            return appid;
        }

        public String getPartnerid() {
            return partnerid;
        }

        public String getPrepayid() {
            return prepayid;
        }

        public String getNoncestr() {
            return noncestr;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public String getSign() {
            return sign;
        }
    }
}
