/*
 * Holds the server's image notice answer as fields that cannot be set, with pages as PageInfo and
 * each image's size as ImageInfo. Only a page's path and click scheme can be changed after
 * reading.
 */
package com.pridalio.android.gamebase.imagenotice.data;

import com.pridalio.android.gamebase.base.ValueObject;

import java.util.List;

/**
 * The server's answer to getImageNotices, read from JSON: the kind of notice, the base address of
 * its pages, and one PageInfo per page.
 */
public class ImageNoticeInfo extends ValueObject {
    private boolean hasImageNotice;
    private String type;
    private String address;
    private int footerHeight;
    /**
     * Boxed Long, so null means the value is absent, unlike footerHeight, which reads 0 when
     * unset.
     */
    private Long nextPopupTimeMillis;
    private Long rollingImageNoticeId;
    /**
     * Not initialized, so it is null when no page list was filled in.
     */
    private List<PageInfo> pageList;

    public boolean getHasImageNotice() {
        return hasImageNotice;
    }

    public String getType() {
        return type;
    }

    public String getAddress() {
        return address;
    }

    public int getFooterHeight() {
        return footerHeight;
    }

    public Long getNextPopupTimeMillis() {
        return nextPopupTimeMillis;
    }

    public Long getRollingImageNoticeId() {
        return rollingImageNoticeId;
    }

    public List<PageInfo> getPageList() {
        return pageList;
    }

    public static class PageInfo extends ValueObject {
        /**
         * Starts at -1, which stays when no id is set.
         */
        private long imageNoticeId = -1L;
        private String path;
        private String clickScheme;
        private String clickType;
        private ImageInfo imageInfo;

        public long getImageNoticeId() {
            return imageNoticeId;
        }

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public String getClickScheme() {
            return clickScheme;
        }

        public void setClickScheme(String clickScheme) {
            this.clickScheme = clickScheme;
        }

        public String getClickType() {
            return clickType;
        }

        public ImageInfo getImageInfo() {
            // Never null. A missing imageInfo gives a new ImageInfo with width and height 0 on
            // each call, and that object is not stored.
            return imageInfo == null ? new ImageInfo() : imageInfo;
        }

        @Override
        public String toString() {
            return toJsonString();
        }
    }

    public static class ImageInfo extends ValueObject {
        /**
         * Both are 0 when unset.
         */
        private int width;
        private int height;

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }
}
