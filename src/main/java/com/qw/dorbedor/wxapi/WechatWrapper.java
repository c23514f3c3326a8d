/*
 * Holds one IWXAPI client registered with an app id and uses it to start login authorization, send
 * mini-program shares to a chat, share a web page to the timeline and launch a mini program. Login
 * takes two calls: startWechatLoginAuth stores the Flutter MethodChannel.Result in a static field
 * and sends an auth request, and the static setAuthResult later answers that result with a map of
 * isSuccess, code and msg and clears it. The three chat-share methods build the same mini-program
 * message and differ only in how they compose the page path. The timeline share downloads its
 * cover on its own thread.
 */
package com.qw.dorbedor.wxapi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.qw.dorbedor.R;
import com.qw.dorbedor.utils.LogUtils;
import com.qw.dorbedor.utils.Utils;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import io.flutter.plugin.common.MethodChannel;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class WechatWrapper {

  public static WechatWrapper create(Context context, String wechatAppId) {
    LogUtils.d(TAG, "WechatAppID:" + wechatAppId);

    return new WechatWrapper(context, wechatAppId);
  }

  private IWXAPI api;

  private WechatWrapper(Context context, String wechatAppId) {
    // 通过WXAPIFactory工厂，获取IWXAPI的实例
    api = WXAPIFactory.createWXAPI(context.getApplicationContext(), wechatAppId, true);
    // Registration happens in the constructor, so requests can be sent as soon as create returns.
    api.registerApp(wechatAppId);
  }

  private boolean isWXAppInstalled(Context context) {
    // 判断手机上是否安装wx客户端
    return api.isWXAppInstalled();
  }

  /**
   * Static so the static setAuthResult can reach it without an instance; it holds at most one
   * pending result, and a new login call replaces it.
   */
  private static MethodChannel.Result result;

  public void startWechatLoginAuth(Context context,  MethodChannel.Result result) {
    WechatWrapper.result = result;
    // Without the client installed, the result is answered at once with isSuccess false and a
    // localized msg but no code key, then cleared, so a later setAuthResult does nothing.
    if (!isWXAppInstalled(context)){
      Map<String, Object> errorResult = new HashMap<String, Object>();
      errorResult.put("isSuccess",false);
      errorResult.put("msg",context.getString(R.string.no_install_client_tips));
      WechatWrapper.result.success(errorResult);
      WechatWrapper.result = null;
    }else {
      SendAuth.Req req = new SendAuth.Req();
      // Requests user-info scope and sends a fixed state value with the request.
      req.scope = "snsapi_userinfo";
      req.state = "shabake_dorbedor";
      api.sendReq(req);
    }

  }





  public static void setAuthResult(boolean isSuccess,String code,String msg){
      // Ignored when no login is pending; clearing the field after success means each result is
      // answered at most once.
      if (WechatWrapper.result != null){
        Map<String, Object> authResult = new HashMap<String, Object>();
        authResult.put("isSuccess",isSuccess);
        authResult.put("code",code);
        authResult.put("msg",msg);
        WechatWrapper.result.success(authResult);
        WechatWrapper.result = null;
      }
  }

  /**
   * 分享到微信
   */
  public void share(Context context,String title, String subTitle, String videoId,String thumbUrl) {
    LogUtils.d(TAG, "share() title:" + title + " description:" + subTitle);

    // subTitle is only logged; the message description is set empty.
    WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
    miniProgramObj.webpageUrl = "http://www.share.example"; // 兼容低版本的网页链接
    miniProgramObj.miniprogramType = 0;// 正式版:0，测试版:1，体验版:2
    miniProgramObj.userName = "YOUR_MINI_PROGRAM_ID";     // 小程序原始id
    // videoId is appended as given, e.g. "42" gives "/pages/ting/audience/index?roomID=42".
    miniProgramObj.path = "/pages/ting/audience/index?roomID="+videoId;            //小程序页面路径
    WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
    msg.title = title;					// 小程序消息title
    msg.description = "";			// 小程序消息desc

    // The thumbnail bytes come from Utils.getThumbData on the calling thread.
    msg.thumbData = Utils.getThumbData(context,thumbUrl);

    SendMessageToWX.Req req = new SendMessageToWX.Req();
    req.transaction = "";
    req.message = msg;
    // WXSceneSession sends to a chat, not the timeline.
    req.scene = SendMessageToWX.Req.WXSceneSession;
    api.sendReq(req);

  }


  public void shareVideo(Context context, String videoName, String desc, String videoId,String thumbUrl,Map<String,Object> customMap) {
    LogUtils.d(TAG, "share video title:" + videoName + "description:" + desc + " videoId = " + videoId + " customMap = "+ customMap);

    WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
    miniProgramObj.webpageUrl = "http://www.share.example"; // 兼容低版本的网页链接
    miniProgramObj.miniprogramType = 0;// 正式版:0，测试版:1，体验版:2
    miniProgramObj.userName = "YOUR_MINI_PROGRAM_ID";     // 小程序原始id

    String path = "/pages/kan/index/index?videoId="+videoId;
    // The base path already has its query, so every entry is appended as &key=value in the map's
    // iteration order, e.g. videoId "7" with {from=app} gives
    // "/pages/kan/index/index?videoId=7&from=app".
    if (customMap != null && !customMap.isEmpty()) {
      StringBuffer sb = new StringBuffer();
      for (Map.Entry<String, Object> entry : customMap.entrySet()) {
        sb.append('&');
        sb.append(entry.getKey());
        sb.append('=');
        sb.append(entry.getValue());
      }

      path += sb.toString();
    }

    LogUtils.d(TAG, "path = " + path);
    miniProgramObj.path = path;            //小程序页面路径

    WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
    msg.title = videoName;					// 小程序消息title
    msg.description = "";			// 小程序消息desc

    msg.thumbData = Utils.getThumbData(context,thumbUrl);

    SendMessageToWX.Req req = new SendMessageToWX.Req();
    req.transaction = "";
    req.message = msg;
    req.scene = SendMessageToWX.Req.WXSceneSession;
    api.sendReq(req);

  }


  public void shareWxMiniProgramCustom(Context context, String videoName, String desc, String path,String thumbUrl,Map<String,Object> customMap) {
    LogUtils.d(TAG, "share video title:" + videoName + "description:" + desc + " path : " + path + " customMap = "+ customMap);

    // With no path nothing is sent; only an error is logged.
    if(path == null || path.isEmpty()) {
      LogUtils.e(TAG, "shareWxMiniProgramCustom's path is null!!!");
      return;
    }

    WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
    miniProgramObj.webpageUrl = "http://www.share.example"; // 兼容低版本的网页链接
    miniProgramObj.miniprogramType = 0;// 正式版:0，测试版:1，体验版:2
    miniProgramObj.userName = "YOUR_MINI_PROGRAM_ID";     // 小程序原始id

    if (customMap != null && !customMap.isEmpty()) {
      StringBuffer sb = new StringBuffer();
      for (Map.Entry<String, Object> entry : customMap.entrySet()) {
        // The first appended entry starts with '?' and the rest with '&', e.g. path "/p" with
        // {a=1, b=2} gives "/p?a=1&b=2".
        if (!sb.toString().contains("?")) {
          sb.append('?');
        } else {
          sb.append('&');
        }

        sb.append(entry.getKey());
        sb.append('=');
        sb.append(entry.getValue());
      }

      path += sb.toString();
    }

    LogUtils.d(TAG, "path = " + path);
    miniProgramObj.path = path;            //小程序页面路径

    WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
    msg.title = videoName;					// 小程序消息title
    msg.description = "";			// 小程序消息desc

    msg.thumbData = Utils.getThumbData(context,thumbUrl);

    SendMessageToWX.Req req = new SendMessageToWX.Req();
    req.transaction = "";
    req.message = msg;
    req.scene = SendMessageToWX.Req.WXSceneSession;
    api.sendReq(req);

  }




  public void shareVideoToWXMoment(Context context,String videoId ,String videoHash,String videoCoverUrl,String videoTitle,String desc) {
    // The cover is fetched over the network, so the work runs on a new thread; the method returns
    // before the request is sent, and the caller gets no result.
    Thread thread=new Thread(new Runnable() {
      @Override
      public void run() {
        try {
          // 初始化一个WXWebpageObject对象，填写分享的网页链接
          WXWebpageObject webpageObj = new WXWebpageObject();
          // videoId and videoHash fill the two %s slots of the page address.
          webpageObj.webpageUrl = String.format("http://www.video.example/h5/video/indexh5.html?server=1&videoId=%s&hash=%s",videoId,videoHash);
          LogUtils.d(TAG, String.format("webpageUrl = %s",webpageObj.webpageUrl));

          // 用WXWebpageObject对象初始化一个WXMediaMessage对象
          WXMediaMessage msg = new WXMediaMessage(webpageObj);
          msg.title = videoTitle;

          // A null desc falls back to the title.
          if (desc != null) {
            msg.description = desc;
          } else {
            msg.description = videoTitle;
          }

          // 下载视频封面并缩放为150x150作为缩略图
          URL url = new URL(videoCoverUrl);
          // If the stream cannot be decoded, bmp is null and createScaledBitmap throws. That, like any
          // network error, ends in the catch, so no share request is sent.
          InputStream in = url.openStream();
          Bitmap bmp;
          try {
            bmp = BitmapFactory.decodeStream(in);
          } finally {
            in.close();
          }
          // Scaled to exactly 150x150 with filtering, whatever the cover's aspect ratio.
          Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true);
          // The full-size bitmap is released once the 150x150 copy exists. A cover that is
          // already 150x150 is its own copy and stays.
          if (thumbBmp != bmp) {
            bmp.recycle();
          }
          msg.thumbData = Utils.bmpToByteArray(thumbBmp, true);

          // 构造一个Req
          SendMessageToWX.Req req = new SendMessageToWX.Req();
          req.transaction = "";
          req.message = msg;
          // WXSceneTimeline posts to the timeline instead of a chat.
          req.scene = SendMessageToWX.Req.WXSceneTimeline;
          api.sendReq(req);
        } catch (Exception e) {
          // Any failure is only logged; no request is sent.
          LogUtils.w(TAG, "shareVideoToWXMoment error, e = " + e);
          e.printStackTrace();
        }
      }
    });

    thread.start();
  }

  public void pullUpMiniProgram(Context context, String path, int miniprogramType) {
    WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
    req.userName = "YOUR_MINI_PROGRAM_ID"; // 填小程序原始id
    req.path = path;                  // 拉起小程序页面的可带参路径
    // 可选打开 正式版:0，测试版:1，体验版:2
    if (miniprogramType == 0) {
      req.miniprogramType = 0;
    } else if (miniprogramType == 1) {
      req.miniprogramType = 1;
    } else if (miniprogramType == 2) {
      req.miniprogramType = 2;
    } else {
      req.miniprogramType = 0;
    }
    api.sendReq(req);
  }

  private static final String TAG = "WechatLoginWrapper";
}
