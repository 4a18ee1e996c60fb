package com.elredor.passportphoto.utils;

/**
 * Asks the photo service whether a picture is usable for an ID photo ("photo/check"). The reply
 * is a plain text verdict, "图片正常" for a usable picture, handed to the listener like
 * GetimageTask does.
 */
public class GetimagesTask extends GetimageTask {

    public GetimagesTask(OnDownListener onDownListener) {
        super(onDownListener, "photo/check");
    }
}
