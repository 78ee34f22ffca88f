/*
 * Holds one moment's fields, and only type has a setter. The three list getters create an empty
 * list the first time they find the field null. Callers can then loop without null checks, and
 * anything they add stays on this item. getType falls back to a value worked out from videoUrl
 * when no type has been set.
 */
package com.smarthome.data.item;

import java.util.ArrayList;
import java.util.List;

/**
 * A moment (JSON data[] of /moments/query). type is set after loading: "Web" for version 0,
 * "Image" when it has pictures; a moment with a video and no pictures is a "Video".
 */
public class MomentItem {

    private String pid;
    private String dsp;
    private String exttime;
    private String userid;
    private String nick;
    private String portrait;
    private String background;
    private String remark;
    private List<PraiseItem> optthumb;
    private List<CommentItem> optcomment;
    private String thumb;
    private String title;
    private List<String> photocollections;
    private String videoUrl;
    private String videoPreviewImage;
    private int version;
    private String type;

    public String getPid() {
        return pid;
    }

    public String getDsp() {
        return dsp;
    }

    public String getExttime() {
        return exttime;
    }

    public String getUserid() {
        return userid;
    }

    public String getNick() {
        return nick;
    }

    public String getPortrait() {
        return portrait;
    }

    public String getBackground() {
        return background;
    }

    public String getRemark() {
        return remark;
    }

    /**
     * A moment with no praises gives an empty, writable list, and additions to it are kept in this
     * item.
     */
    public List<PraiseItem> getOptthumb() {
        if (optthumb == null) {
            optthumb = new ArrayList<PraiseItem>();
        }
        return optthumb;
    }

    public List<CommentItem> getOptcomment() {
        if (optcomment == null) {
            optcomment = new ArrayList<CommentItem>();
        }
        return optcomment;
    }

    public String getThumb() {
        return thumb;
    }

    public String getTitle() {
        return title;
    }

    public List<String> getPhotocollections() {
        if (photocollections == null) {
            photocollections = new ArrayList<String>();
        }
        return photocollections;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getVideoPreviewImage() {
        return videoPreviewImage;
    }

    public int getVersion() {
        return version;
    }

    /**
     * With type null and videoUrl "v.mp4" this gives "Video"; with videoUrl null or "" it gives
     * "". Once setType has stored a value, that value is returned even when a video is present.
     */
    public String getType() {
        if (type == null) {
            return (videoUrl != null && videoUrl.length() > 0) ? "Video" : "";
        }
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
