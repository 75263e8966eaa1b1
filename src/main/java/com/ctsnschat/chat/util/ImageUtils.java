/*
 * Derives a thumbnail path: th_ plus the image's file name, inside the friend's image folder,
 * which IMPathUtils creates.
 */
package com.ctsnschat.chat.util;

import com.ctsnschat.tools.IMPathUtils;

import java.io.File;

public class ImageUtils {

    /** Where the thumbnail of a conversation's image file is kept. */
    public static String getThumbnailImagePath(String friendId, String localPath) {
        return new File(IMPathUtils.getImagePath(friendId), "th_" + new File(localPath).getName()).getPath();
    }
}
