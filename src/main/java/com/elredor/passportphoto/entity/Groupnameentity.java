package com.elredor.passportphoto.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * The search history as stored in settings: a list of search words, newest first, saved as JSON
 * under the key "searchnamelist".
 */
public class Groupnameentity {

    private List<String> list = new ArrayList<>();

    public List<String> getList() {
        return list;
    }

    public void setList(List<String> list) {
        this.list = list;
    }
}
