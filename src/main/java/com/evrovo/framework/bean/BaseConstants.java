package com.evrovo.framework.bean;

import com.evrovo.framework.R;
import com.evrovo.framework.app.BaseApp;
import com.evrovo.framework.base.Common;

/**
 * Constants the app loads from the server at start, and those of its own resources.
 */
public class BaseConstants {

    private SysSetItem sysSet;

    public SysSetItem getSysSet() {
        return sysSet;
    }

    public void setSysSet(SysSetItem sysSet) {
        this.sysSet = sysSet;
    }

    /**
     * The Referer the web views send: the server's address.
     */
    public String getReferer() {
        return BaseApp.getInstance().getString(R.string.server_base_url);
    }

    /**
     * The AES key and IV of the server's encrypted page content (string resources).
     */
    public String getAesDecodeKey() {
        return BaseApp.getInstance().getString(R.string.aes_decode_key);
    }

    public String getAesIvParameter() {
        return BaseApp.getInstance().getString(R.string.aes_iv_parameter);
    }

    /**
     * The address of the app's icon that shares show.
     */
    public String getQQShareImageUrl() {
        return Common.getImgUrl("images/share_icon.png");
    }
}
