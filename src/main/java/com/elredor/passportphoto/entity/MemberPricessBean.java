package com.elredor.passportphoto.entity;

import java.util.List;

/**
 * Reply of the price list request (api/prices): a code (1 means ok), a message and one entry per
 * package and payment channel. A package's WeChat ("wx") and Alipay ("zfb") entries share id and
 * goodsName; all values are strings.
 */
public class MemberPricessBean {

    private int code;
    private String msg;
    private List<InfoBean> info;

    public int getCode() {
        return code;
    }

    public List<InfoBean> getInfo() {
        return info;
    }

    /**
     * One package offered through one payment channel.
     */
    public static class InfoBean {
        private String id;
        private String price;
        private String yuanPrice;
        private String huiyuanDays;
        private String goodsName;
        private String payType;
        private String quanZhong;
        private String description;
        private String cishu;

        public String getId() {
            return id;
        }

        public String getPrice() {
            return price;
        }

        public String getYuanPrice() {
            return yuanPrice;
        }

        public String getHuiyuanDays() {
            return huiyuanDays;
        }

        public String getGoodsName() {
            return goodsName;
        }

        public String getPayType() {
            return payType;
        }

        public String getQuanZhong() {
            return quanZhong;
        }

        public String getDescription() {
            return description;
        }

        public String getCishu() {
            return cishu;
        }
    }
}
