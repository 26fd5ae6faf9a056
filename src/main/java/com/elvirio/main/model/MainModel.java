/*
 * Issues the app's network calls. Each method builds a one-use RequestManager from the caller's
 * tag and activity, and its callback forwards the Result to the caller's ResultCallBack together
 * with a context object such as the sent token, avatar, flag or user, or null. Most methods may
 * show a progress dialog, serialize a map, list or PageParam to JSON with Gson, and post it
 * asynchronously to a path resolved by Tools.getCompleteUrl; many wrap a single value as {"param":
 * value}. Two methods call an external face service directly: baiDuFaceAuth fetches an access
 * token, which startBaiDuIdentification then needs. The class keeps no state between calls.
 */
package com.elvirio.main.model;

import android.app.Activity;
import android.location.Location;

import com.elvirio.library.entity.ObjectUserInfo;
import com.elvirio.library.entity.PageParam;
import com.elvirio.library.entity.Result;
import com.elvirio.library.mvp.model.ResultCallBack;
import com.elvirio.library.network.RequestManager;
import com.elvirio.library.utils.StringUtils;
import com.elvirio.library.utils.Tools;
import com.elvirio.library.utils.UIHelper;
import com.elvirio.main.R;
import com.google.gson.Gson;

import io.rong.imlib.MD5;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainModel {

  /**
   * Sends the token as {"param": token} without a dialog, and returns the same token with the
   * result so the caller knows which token it belongs to.
   */
  public void uploadFcmToken(final String tag, final String fcmToken,
                             Activity activity, final ResultCallBack resultCallBack) {
    RequestManager requestManager = new RequestManager(tag, activity,
        new RequestManager.ResultCallback() {
          @Override
          public void findDataCallBack(Result result) {
            resultCallBack.findDataCallBack(result, fcmToken);
          }
        });

    String url = Tools.getCompleteUrl("api/push/token/update");
    Map<String, String> paramsMap = new HashMap<>();
    paramsMap.put("param", fcmToken);
    requestManager.postAsync(url, new Gson().toJson(paramsMap));
  }

  /**
   * Requests an access token from the external OAuth endpoint with the client_credentials grant.
   * The API key and secret are read from string resources and sent by GET, with every parameter in
   * the query string. The avatar is not sent; it is only handed back with the result so the caller
   * can carry it into startBaiDuIdentification.
   */
  public void baiDuFaceAuth(final String tag,
                            final String userAvatar, boolean isShowDialog, Activity activity,
                            final ResultCallBack resultCallBack) {
    RequestManager requestManager = new RequestManager(tag,
        activity, new RequestManager.ResultCallback() {
      @Override
      public void findDataCallBack(Result result) {
        resultCallBack.findDataCallBack(result, userAvatar);
      }
    });
    if (isShowDialog) {
      requestManager.showDialog();
    }
    StringBuffer url = new StringBuffer("https://aip.baidubce.com/oauth/2.0/token");
    url.append("?grant_type=client_credentials")
        .append("&client_id=" + UIHelper.getString(R.string.baidu_face_api_key))
        .append("&client_secret=" + UIHelper.getString(R.string.baidu_face_secret_key));
    requestManager.getAsync(url.toString());
  }

  /**
   * Needs the access token obtained from a prior baiDuFaceAuth result, which is appended as a
   * query parameter. The body is {"image": picBase64, "image_type": "BASE64"}, so picBase64 must
   * be base64-encoded image data to match the declared type.
   */
  public void startBaiDuIdentification(final String tag,
                                       boolean isShowDialog, String picBase64, final String userAvatar,
                                       String accessToken, Activity activity,
                                       final ResultCallBack resultCallBack) {
    RequestManager requestManager = new RequestManager(tag, activity,
        new RequestManager.ResultCallback() {
          @Override
          public void findDataCallBack(Result result) {
            resultCallBack.findDataCallBack(result, userAvatar);
          }
        });

    if (isShowDialog) {
      requestManager.showDialog();
    }

    Map<String, String> paramsMap = new HashMap<>();
    paramsMap.put("image", picBase64);
    paramsMap.put("image_type", "BASE64");
    String jsonStr = new Gson().toJson(paramsMap);
    StringBuffer url = new StringBuffer("https://aip.baidubce.com/rest/2.0/face/v3/detect");
    url.append("?access_token=" + accessToken);
    requestManager.postAsync(url.toString(), jsonStr, false);
  }

  /**
   * faceFlag goes through String.valueOf, so the body carries a string, for example
   * {"param":"true"}, not a JSON boolean; the original boolean is returned with the result.
   */
  public void updateFaceFlag(final String tag, final boolean faceFlag,
                             boolean isShowDialog, Activity activity,
                             final ResultCallBack resultCallBack) {
    RequestManager requestManager = new RequestManager(tag,
        activity, new RequestManager.ResultCallback() {
      @Override
      public void findDataCallBack(Result result) {
        resultCallBack.findDataCallBack(result, faceFlag);
      }
    });
    if (isShowDialog) {
      requestManager.showDialog();
    }
    String url = Tools.getCompleteUrl("api/person/center/faceFlag/");
    Map<String, String> paramsMap = new HashMap<>();
    paramsMap.put("param", String.valueOf(faceFlag));
    requestManager.postAsync(url, new Gson().toJson(paramsMap));
  }

  /**
   * Coordinates are put as doubles, so Gson writes them as JSON numbers; a null location sends an
   * empty object {}.
   */
  public void findFlashChatUser(final String tag, Location location,
                                Activity activity,
                                final ResultCallBack resultCallBack) {
    RequestManager requestManager = new RequestManager(tag,
        activity, new RequestManager.ResultCallback() {
      @Override
      public void findDataCallBack(Result result) {
        resultCallBack.findDataCallBack(result, null);
      }
    });

    String url = Tools.getCompleteUrl("api/user/search/find/near_user");
    Map<String, Object> paramsMap = new HashMap<>();
    if (location != null) {
      paramsMap.put("latitude", location.getLatitude());
      paramsMap.put("longitude", location.getLongitude());
    }
    requestManager.postAsync(url, new Gson().toJson(paramsMap));
  }

  /**
   * Sends {"param": rongId}, and the callback object is null, so the caller must read the user
   * from the result.
   */
  public void findRongUser(final String tag, String rongId,
                           Activity activity,
                           final ResultCallBack resultCallBack) {
    RequestManager requestManager = new RequestManager(tag,
        activity, new RequestManager.ResultCallback() {
      @Override
      public void findDataCallBack(Result result) {
        resultCallBack.findDataCallBack(result, null);
      }
    });

    String url = Tools.getCompleteUrl("api/rongyun/find");
    Map<String, String> paramsMap = new HashMap<>();
    paramsMap.put("param", rongId);
    requestManager.postAsync(url, new Gson().toJson(paramsMap));
  }

  /**
   * The token is not sent, since the body is always {}; it is only returned to the callback as its
   * object.
   */
  public void findUserBasicInfo(final String tag, final String token,
                                boolean isShowDialog, Activity activity,
                                final ResultCallBack resultCallBack) {
    RequestManager requestManager = new RequestManager(tag,
        activity, new RequestManager.ResultCallback() {
      @Override
      public void findDataCallBack(Result result) {
        resultCallBack.findDataCallBack(result, token);
      }
    });
    if (isShowDialog) {
      requestManager.showDialog();
    }
    String url = Tools.getCompleteUrl("api/person/center/base_info");
    Map<String, Object> paramsMap = new HashMap<>();
    requestManager.postAsync(url, new Gson().toJson(paramsMap));
  }

  /**
   * A url or content that StringUtils.isEmpty rejects is left out rather than sent empty, so with
   * both empty the body is {}.
   */
  public void submitFeedback(final String tag, final String content,
                             final String url, Activity activity,
                             boolean isShowDialog, final ResultCallBack resultCallBack) {
    RequestManager requestManager = new RequestManager(tag,
        activity, new RequestManager.ResultCallback() {
      @Override
      public void findDataCallBack(Result result) {
        resultCallBack.findDataCallBack(result, null);
      }
    });
    if (isShowDialog) {
      requestManager.showDialog();
    }

    Map<String, Object> paramsMap = new HashMap<>();
    if (!StringUtils.isEmpty(url)) {
      paramsMap.put("url", url);
    }
    if (!StringUtils.isEmpty(content)) {
      paramsMap.put("content", content);
    }
    String jsonStr = new Gson().toJson(paramsMap);
    String requestUrl = Tools.getCompleteUrl("api/setting/feed_back/set");
    requestManager.postAsync(requestUrl, jsonStr);
  }

  /**
   * userInfo must be non-null, because its id is read for the body as {"userId": id} and the same
   * object is returned to the callback.
   */
  public void unBlockUser(final String tag,
                          final ObjectUserInfo userInfo, boolean isShowDialog,
                          Activity activity, final ResultCallBack resultCallBack) {
    RequestManager requestManager = new RequestManager(tag,
        activity, new RequestManager.ResultCallback() {
      @Override
      public void findDataCallBack(Result result) {
        resultCallBack.findDataCallBack(result, userInfo);
      }
    });
    if (isShowDialog) {
      requestManager.showDialog();
    }

    Map<String, Object> paramsMap = new HashMap<>();
    paramsMap.put("userId", userInfo.getUserId());
    String jsonStr = new Gson().toJson(paramsMap);
    String requestUrl = Tools.getCompleteUrl("api/setting/lock");
    requestManager.postAsync(requestUrl, jsonStr);
  }

  /**
   * Page index and size are serialized from a PageParam, so the JSON keys are that class's field
   * names; no dialog is shown.
   */
  public void getBlockedMembers(final String tag,
                                Activity activity, int pageIndex, int pageSize,
                                final ResultCallBack resultCallBack) {
    RequestManager requestManager = new RequestManager(tag,
        activity, new RequestManager.ResultCallback() {
      @Override
      public void findDataCallBack(Result result) {
        resultCallBack.findDataCallBack(result, null);
      }
    });
    PageParam pageParam = new PageParam(pageIndex, pageSize);
    String jsonStr = new Gson().toJson(pageParam);
    String requestUrl = Tools.getCompleteUrl("api/setting/lock/paging");
    requestManager.postAsync(requestUrl, jsonStr);
  }

  /**
   * Always shows the dialog, unlike the methods that take an isShowDialog flag. A non-empty
   * password is passed through MD5.encrypt and sent as param; an empty one sends {}.
   */
  public void disableAccount(final String tag, final String password,
                             Activity activity, final ResultCallBack resultCallBack) {
    RequestManager requestManager = new RequestManager(tag,
        activity, new RequestManager.ResultCallback() {
      @Override
      public void findDataCallBack(Result result) {
        resultCallBack.findDataCallBack(result, null);
      }
    });
    requestManager.showDialog();
    String url = Tools.getCompleteUrl("api/person/center/cancellation_account");
    Map<String, String> paramsMap = new HashMap<>();
    if (!StringUtils.isEmpty(password)) {
      paramsMap.put("param", MD5.encrypt(password));
    }
    requestManager.postAsync(url, new Gson().toJson(paramsMap));
  }

  /**
   * Posts an empty object {} to the whole user info endpoint, with null as the callback object.
   */
  public void findWholeUser(final String tag, Activity activity,
                            boolean isShowDialog,
                            final ResultCallBack resultCallBack) {
    RequestManager requestManager = new RequestManager(tag, activity,
        new RequestManager.ResultCallback() {
          @Override
          public void findDataCallBack(Result result) {
            resultCallBack.findDataCallBack(result, null);
          }
        });
    if (isShowDialog) {
      requestManager.showDialog();
    }
    String url = Tools.getCompleteUrl("api/person/center/whole_user_info");
    Map<String, Object> paramsMap = new HashMap<>();
    requestManager.postAsync(url, new Gson().toJson(paramsMap));
  }

  /**
   * Sends {"param": userId}; the id is not returned to the callback, which gets null.
   */
  public void findUserDetail(final String tag, final String userId,
                             Activity activity, boolean isShowDialog,
                             final ResultCallBack resultCallBack) {
    RequestManager requestManager = new RequestManager(tag, activity,
        new RequestManager.ResultCallback() {
          @Override
          public void findDataCallBack(Result result) {
            resultCallBack.findDataCallBack(result, null);
          }
        });
    if (isShowDialog) {
      requestManager.showDialog();
    }
    String url = Tools.getCompleteUrl("api/user/search/single/user_card/");
    Map<String, String> paramsMap = new HashMap<>();
    paramsMap.put("param", userId);
    requestManager.postAsync(url, new Gson().toJson(paramsMap));
  }

  /**
   * Unlike most single-value requests here, the id goes under the key userId instead of param.
   */
  public void sayHi(final String tag, final String userId,
                    boolean isShowDialog, Activity activity,
                    final ResultCallBack resultCallBack) {
    RequestManager requestManager =
        new RequestManager(tag, activity, new RequestManager.ResultCallback() {
          @Override
          public void findDataCallBack(Result result) {
            resultCallBack.findDataCallBack(result, null);
          }
        });
    if (isShowDialog) {
      requestManager.showDialog();
    }
    Map<String, Object> paramsMap = new HashMap<>();
    paramsMap.put("userId", userId);
    String jsonStr = new Gson().toJson(paramsMap);
    String url = Tools.getCompleteUrl("api/contacts/say_hello");
    requestManager.postAsync(url, jsonStr);
  }

  /**
   * Sends the avatar as {"param": userAvatar} without a dialog, and hands the same avatar back
   * with the result.
   */
  public void updateUserAvatar(final String tag,
                               final String userAvatar, Activity activity,
                               final ResultCallBack resultCallBack) {
    RequestManager requestManager = new RequestManager(tag, activity,
        new RequestManager.ResultCallback() {
          @Override
          public void findDataCallBack(Result result) {
            resultCallBack.findDataCallBack(result, userAvatar);
          }
        });
    String url = Tools.getCompleteUrl("api/album/single/upset");
    Map<String, String> paramsMap = new HashMap<>();
    paramsMap.put("param", userAvatar);
    requestManager.postAsync(url, new Gson().toJson(paramsMap));
  }

  /**
   * Sends an empty JSON array, [], rather than the empty object the other parameterless requests
   * use.
   */
  public void findProductInfos(final String tag, Activity activity,
                               final ResultCallBack resultCallBack) {
    RequestManager requestManager = new RequestManager(tag, activity,
        new RequestManager.ResultCallback() {
          @Override
          public void findDataCallBack(Result result) {
            resultCallBack.findDataCallBack(result, null);
          }
        });
    String url = Tools.getCompleteUrl("api/product/find");
    List<String> paramsArray = new ArrayList<>();
    requestManager.postAsync(url, new Gson().toJson(paramsArray));
  }

  public void checkVersion(final String tag, Activity activity,
                           final ResultCallBack resultCallBack) {
    RequestManager requestManager = new RequestManager(tag, activity,
        new RequestManager.ResultCallback() {
          @Override
          public void findDataCallBack(Result result) {
            resultCallBack.findDataCallBack(result, null);
          }
        });

    String url = Tools.getCompleteUrl("api/rule/version/check");
    Map<String, String> param = new HashMap<>();
    String channel = "gp";
    param.put("trench", channel);

    // The body is a one-element array holding an object, so with the fixed channel it serializes
    // as [{"trench":"gp"}].
    List<Map<String, String>> paramsList = new ArrayList<>();
    paramsList.add(param);
    requestManager.postAsync(url, new Gson().toJson(paramsList));
  }
}
