/*
 * Maps profile dictionary item types to fixed numeric ids. CardFragment looks up ProfileDetailInfo
 * entries by these ids to find unfinished profile fields.
 */
package com.torvolor.date.video.chat.data;

public enum MatureDataID {

    SDItemDictionaryTypeGENDER(1), // 性别
    SDItemDictionaryTypeBODY_TYPE(6), // 身材
    SDItemDictionaryTypeETHNICITY(22), // 民族
    SDItemDictionaryTypeHEIGHT(23), // 身高
    SDItemDictionaryTypeZODIAC_SIGN(24), // 星座
    SDItemDictionaryTypeRELATIONSHIP_STATUS(41), // 感情关系
    SDItemDictionaryTypeAGE(42),    // 年龄
    SDItemDictionaryTypeINTERESTS(43),;

    private int id;

    MatureDataID(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
