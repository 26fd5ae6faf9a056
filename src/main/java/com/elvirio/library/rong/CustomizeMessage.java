/*
 * Defines a chat message content type that carries an integer customType, a content string and an
 * optional extra string, plus the sender UserInfo held by the base class. The IM library turns it
 * into bytes through encode and back through the byte-array constructor, both using a UTF-8 JSON
 * object with the keys content, customType, extra and user. For passing between Android
 * components, writeToParcel and the Parcel constructor copy the same four values in a fixed order,
 * and CREATOR rebuilds instances from a Parcel.
 */
package com.elvirio.library.rong;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import com.elvirio.library.utils.UIHelper;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @desc 此类用作生成自定义消息
 */
@MessageTag(value = "torvolor:custom", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
@SuppressLint("ParcelCreator")
public class CustomizeMessage extends MessageContent {
    /**
     * 自定义消息类型
     * 1：点击事件用于发送match消息用户
     */
    private int customType;

    /**
     * 自定义内容信息
     */
    private String content;


    /**
     * Stays null when the two-argument constructor is used or when decoded JSON has no extra key.
     */
    protected String extra;

    public CustomizeMessage(int customType, String content) {
        this.customType = customType;
        this.content = content;
    }

    public CustomizeMessage(int customType, String content, String extra) {
        this.customType = customType;
        this.content = content;
        this.extra = extra;
    }

    public int getCustomType() {
        return customType;
    }

    public void setCustomType(int customType) {
        this.customType = customType;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    /**
     * Decodes the JSON that encode writes. Each key is read only if present, so missing keys leave
     * the defaults (null strings, customType 0). A JSON error is logged rather than thrown, and
     * fields read before it keep their values.
     */
    public CustomizeMessage(byte[] data) {
        String jsonStr = null;

        try {

            jsonStr = new String(data, "UTF-8");

        } catch (UnsupportedEncodingException e) {
            UIHelper.log("融云自定义消息读取错误：" + e.getMessage());
        }

        try {

            JSONObject jsonObject = new JSONObject(jsonStr);

            if (jsonObject.has("content")) {
                content = jsonObject.optString("content");
            }
            if (jsonObject.has("customType")) {
                customType = jsonObject.optInt("customType");
            }
            if (jsonObject.has("extra")) {
                extra = jsonObject.optString("extra");
            }

            if (jsonObject.has("user")) {
                JSONObject userJson = jsonObject.getJSONObject("user");
                this.setUserInfo(parseJsonToUserInfo(userJson));
            }

        } catch (JSONException e) {
            UIHelper.log("融云自定义消息读取错误：" + e.getMessage());

        }
    }

    @Override
    public byte[] encode() {

        JSONObject jsonObj = new JSONObject();
        try {


            // With org.json, put with a null value removes the key, so a null content or extra is
            // absent from the output and decoding keeps the default.
            jsonObj.put("content", content);
            jsonObj.put("customType", customType);
            jsonObj.put("extra", extra);

            // The user key is written only when there is sender info, matching the has("user")
            // check on decode.
            if (getJSONUserInfo() != null) {
                jsonObj.putOpt("user", getJSONUserInfo());
            }


        } catch (JSONException e) {
            UIHelper.log("融云自定义消息写入错误：" + e.getMessage());
        }

        try {
            return jsonObj.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            UIHelper.log("融云自定义消息写入错误：" + e.getMessage());
            return null;
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must match the Parcel constructor's order exactly (content, customType, extra, user
        // info); reordering either side misreads every later value.
        ParcelUtils.writeToParcel(dest, content);
        ParcelUtils.writeToParcel(dest, customType);
        ParcelUtils.writeToParcel(dest, extra);
        ParcelUtils.writeToParcel(dest, getUserInfo());
    }

    public CustomizeMessage(Parcel in) {
        content = ParcelUtils.readFromParcel(in);
        customType = ParcelUtils.readIntFromParcel(in);
        extra = ParcelUtils.readFromParcel(in);
        setUserInfo(ParcelUtils.readFromParcel(in, UserInfo.class));
    }

    public static final Parcelable.Creator<CustomizeMessage> CREATOR = new Parcelable.Creator<CustomizeMessage>() {

        @Override
        public CustomizeMessage createFromParcel(Parcel source) {
            return new CustomizeMessage(source);
        }

        @Override
        public CustomizeMessage[] newArray(int size) {
            return new CustomizeMessage[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

}
