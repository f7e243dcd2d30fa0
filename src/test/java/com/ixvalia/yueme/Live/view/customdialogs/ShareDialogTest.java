/*
 * Shares a host's live room from the room's share dialog and from the end-of-live screen, with no
 * WeChat or QQ client present. Each button must toast its own missing-client message and leave the
 * dialog usable. The params last handed to the WechatMoments platform are read back to check the
 * title, image and URL. The host's head_url is set before the room opens so that the shared image
 * can be compared, and the room is left through its confirm dialog to reach EndLiveActivity, whose
 * own share must hand over a new params object.
 */
package com.ixvalia.yueme.Live.view.customdialogs;

import android.app.Activity;
import android.app.Dialog;

import com.alibaba.fastjson.JSONObject;
import com.ixvalia.yueme.Live.view.activity.EndLiveActivity;
import com.ixvalia.yueme.R;
import com.ixvalia.yueme.launcher.AppDriver;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.Peer;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.moments.WechatMoments;

import static com.ixvalia.yueme.Live.view.activity.LiveActivityTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Sharing a room (the room's share button and the end screen's): the server's share texts with the sharer's
 * values, handed to the ShareSDK stand-in, which has no WeChat / QQ client and so never completes a share.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareDialogTest {

    @BeforeClass
    public static void backend() {
        AppDriver.backend();
    }

    @Test
    public void shareTextsAreFilledAndHandedToTheSdkFromTheRoomAndTheEndScreen() {
        AppDriver d = new AppDriver();
        Peer host = user("13900000741", "主播戊");
        // The avatar URL points at a file served by the backend and is expected back unchanged as
        // the share image.
        String head = AppDriver.backend() + "files/static/gift_rose.png";
        host.post("user", "edit", new JSONObject().fluentPut("head_url", head));
        Activity room = hostRoom(d, "13900000741");
        room.findViewById(R.id.iv_share).performClick();
        d.run(1000);
        Dialog share = d.dialog();
        share.findViewById(R.id.tv_wechat).performClick();
        d.run(2000);
        // WeChat, QQ and Moments each report the missing client with a different message.
        assertEquals("您还没有安装微信", ShadowToast.getTextOfLatestToast());
        share.findViewById(R.id.tv_qq).performClick();
        d.run(1000);
        assertEquals("您还没有安装qq", ShadowToast.getTextOfLatestToast());
        share.findViewById(R.id.tv_friends).performClick();
        d.run(1000);
        assertEquals("未安装微信客户端，无法分享", ShadowToast.getTextOfLatestToast());
        // After three failed shares the dialog is still open and its buttons still respond.
        assertTrue(share.isShowing() && share.findViewById(R.id.tv_wechat).isClickable());
        Platform.ShareParams sent = ShareSDK.getPlatform(WechatMoments.NAME).getLastShare();
        // The title is built as nickname, then "(ID:" plus the user id, then the fixed text.
        assertEquals("主播戊(ID:" + host.id() + ")正在约觅直播", sent.get("title"));
        assertEquals(head, sent.get("imageUrl"));
        // The shared link is the backend's share page.
        assertEquals(AppDriver.backend() + "files/static/share.html", sent.get("url"));

        share.dismiss();
        d.back();
        // Backing out of a live room asks for confirmation; "确定" ends the broadcast and opens the
        // end screen.
        click(d.dialog(), "确定");
        assertTrue(until(d, () -> d.current() instanceof EndLiveActivity));
        Activity end = d.current();
        end.findViewById(R.id.iv_weixi).performClick();
        d.run(2000);
        assertEquals("您还没有安装微信", ShadowToast.getTextOfLatestToast());
        end.findViewById(R.id.iv_pengyouquan).performClick();
        d.run(1000);
        assertEquals("未安装微信客户端，无法分享", ShadowToast.getTextOfLatestToast());
        // A different params object shows that the end screen built its own share rather than
        // reusing the room's.
        assertTrue(sent != ShareSDK.getPlatform(WechatMoments.NAME).getLastShare());
        assertEquals("主播戊(ID:" + host.id() + ")正在约觅直播",
                ShareSDK.getPlatform(WechatMoments.NAME).getLastShare().get("title"));
        assertTrue(end.findViewById(R.id.iv_qq).isClickable());
    }
}
