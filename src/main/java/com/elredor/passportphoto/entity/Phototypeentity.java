package com.elredor.passportphoto.entity;

import java.util.List;

/**
 * Reply of the category list request (api/types): a code (1 means ok), a message and the
 * categories. Each category has an id, a title and a weight (quanzhong) that orders the strip of
 * categories on the size browser.
 */
public class Phototypeentity {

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
     * One category of photo sizes.
     */
    public static class DataBean {
        private String id;
        private String title;
        private String quanzhong;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getQuanzhong() {
            return quanzhong;
        }
    }
}
