package com.elredor.passportphoto.entity;

import java.util.List;

/**
 * The packages as the purchase screens show them, built from MemberPricessBean: one row per
 * package, merging its WeChat and Alipay entries. The top-level flags say whether each payment
 * channel is open at all.
 */
public class MemberPricesBean {

    private boolean wxStatus;
    private boolean zfbStatus;
    private List<PersonalvipBean> personalvip;

    public MemberPricesBean(boolean wxStatus, boolean zfbStatus, List<PersonalvipBean> personalvip) {
        this.wxStatus = wxStatus;
        this.zfbStatus = zfbStatus;
        this.personalvip = personalvip;
    }

    public boolean isWxStatus() {
        return wxStatus;
    }

    public boolean isZfbStatus() {
        return zfbStatus;
    }

    public List<PersonalvipBean> getPersonalvip() {
        return personalvip;
    }

    /**
     * One package row. The first constructor flag says whether Alipay offers it, the second
     * whether WeChat does. price is the Alipay price when both channels offer it (otherwise the
     * only channel's price), and wxprice the WeChat price ("0" when WeChat does not offer it).
     */
    public static class PersonalvipBean {
        private boolean zfbStatus;
        private boolean wxStatus;
        private String id;
        private String price;
        private String wxprice;
        private String originalPrice;
        private String day;
        private String vtype;
        private String goodsName;
        private String description;

        public PersonalvipBean(boolean zfbStatus, boolean wxStatus, String id, String price, String wxprice,
                               String originalPrice, String day, String vtype, String goodsName, String description) {
            this.zfbStatus = zfbStatus;
            this.wxStatus = wxStatus;
            this.id = id;
            this.price = price;
            this.wxprice = wxprice;
            this.originalPrice = originalPrice;
            this.day = day;
            this.vtype = vtype;
            this.goodsName = goodsName;
            this.description = description;
        }

        public boolean isWxStatus() {
            return wxStatus;
        }

        public boolean isZfbStatus() {
            return zfbStatus;
        }

        public String getId() {
            return id;
        }

        public String getPrice() {
            return price;
        }

        public String getWxprice() {
            return wxprice;
        }

        public String getOriginalPrice() {
            return originalPrice;
        }

        public String getDay() {
            return day;
        }

        public String getVtype() {
            return vtype;
        }

        public String getGoodsName() {
            return goodsName;
        }

        public String getDescription() {
            return description;
        }
    }
}
