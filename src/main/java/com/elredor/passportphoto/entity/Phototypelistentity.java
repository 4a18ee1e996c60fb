package com.elredor.passportphoto.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of the size list and search requests (api/typelist, api/search): a code (1 means ok), a
 * message and the photo sizes. A size travels between screens as an Intent extra, so DataBean is
 * Serializable; its field names are the JSON keys, which Gson maps one to one.
 */
public class Phototypelistentity {

    private int code;
    private String msg;
    private List<DataBean> data;

    public int getCode() {
        return code;
    }

    public List<DataBean> getData() {
        return data;
    }

    /**
     * One photo size: title, pixel size ("295×413px"), print size ("25×35mm"), resolution, and up
     * to five single and six double background colours ("" when unused).
     */
    public static class DataBean implements Serializable {
        private static final long serialVersionUID = 1L;

        private String id;
        private String category;
        private String title;
        private String xiangsu_size;
        private String chongyin_size;
        private String fenbianlv;
        private String single_bg1;
        private String single_bg2;
        private String single_bg3;
        private String single_bg4;
        private String single_bg5;
        private String double_bg1;
        private String double_bg2;
        private String double_bg3;
        private String double_bg4;
        private String double_bg5;
        private String double_bg6;
        private String ctime;
        private String joinType;
        private String quanzhong;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getXiangsu_size() {
            return xiangsu_size;
        }

        public String getChongyin_size() {
            return chongyin_size;
        }

        public String getFenbianlv() {
            return fenbianlv;
        }

        public String getSingle_bg1() {
            return single_bg1;
        }

        public String getSingle_bg2() {
            return single_bg2;
        }

        public String getSingle_bg3() {
            return single_bg3;
        }

        public String getSingle_bg4() {
            return single_bg4;
        }

        public String getQuanzhong() {
            return quanzhong;
        }

        @Override
        public String toString() {
            return "DataBean{id=" + id + ", category=" + category + ", title=" + title
                    + ", xiangsu_size=" + xiangsu_size + ", chongyin_size=" + chongyin_size
                    + ", fenbianlv=" + fenbianlv + "}";
        }
    }
}
