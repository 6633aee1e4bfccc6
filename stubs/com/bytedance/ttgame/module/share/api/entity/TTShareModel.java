// Stand-in for the game SDK host's share content.
package com.bytedance.ttgame.module.share.api.entity;

import com.bytedance.ttgame.module.share.api.callback.TTShareEventCallback;

public class TTShareModel {
    public String title;
    public String linkUrl;
    public String text;
    public TTShareEventCallback eventCallback;

    public static class Builder {
        private final TTShareModel model = new TTShareModel();

        public Builder setTitle(String title) {
            model.title = title;
            return this;
        }

        public Builder setLinkUrl(String linkUrl) {
            model.linkUrl = linkUrl;
            return this;
        }

        public Builder setThumbnailUrl(String thumbnailUrl) {
            return this;
        }

        public Builder setText(String text) {
            model.text = text;
            return this;
        }

        public Builder setIsOnlyShareH5(boolean isOnlyShareH5) {
            return this;
        }

        public Builder setEventCallBack(TTShareEventCallback callback) {
            model.eventCallback = callback;
            return this;
        }

        public TTShareModel build() {
            return model;
        }
    }
}
