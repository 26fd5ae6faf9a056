/*
 * Holds the app's shared string constants: server endpoint paths, a few absolute web addresses,
 * storage key names and cache folder paths. Most endpoint values are relative paths beginning with
 * "api/". Callers turn them into full addresses through Tools.getCompleteUrl, as OssUploadUtils
 * does with FIND_OSS_BUCKET_URL. A handful of entries are already complete http or https addresses
 * rather than relative paths. Every field is a static final String initialised from a literal, so
 * Java inlines each value into the classes that read it, and a changed value only takes effect
 * once those classes are rebuilt as well.
 */
package com.elvirio.library.utils;

/**
 * Only static members and no state, so values are read straight off the class, as in
 * Constants.FIND_OSS_BUCKET_URL. USER_LOGIN_URL and FIRE_BASE_LOGIN_URL hold the same path text,
 * so editing one leaves the other on the old endpoint. FIND_USER_DETAIL_URL and
 * UPDATE_FACE_FLAG_URL end in a slash, so a value appended to them, for example an id 42 giving
 * "api/person/center/faceFlag/42", becomes one more path segment. The three CACHE_*_PATH folders
 * start and end with a slash, so appending one to a directory path without a trailing slash, such
 * as SDCard.getCachePath(), gives "<cache>/torvolor/img/".
 */
public class Constants {

    /**
     * Plain platform label. The object keys built in OssUploadUtils spell "torvolor/Android" as a
     * literal and do not read this field, so changing it here leaves upload keys unchanged.
     */
    public static final String DEVICE_TYPE = "Android";

    // 隐私权
    public static final String PRIVACY_POLICY_URL = "http://image.appsite.example/privacy.html";

    // 服务协议
    public static final String SERVICE_AGREEMENT_URL = "http://image.appsite.example/terms.html";

    /**
     * 检查版本接口
     */
    public static final String CHECK_VERSION_URL = "api/rule/version/check";

    /**
     * 获取验证码接口
     */
    public static final String SEND_VERIFICATION_CODE_URL = "api/setting/code-send-validate";

    /**
     * 检测邮箱接口
     */
    public static final String CHECK_EMAIL_URL = "api/auth/validate/identity";

    /**
     * 检测昵称接口
     */
    public static final String CHECK_NAME_URL = "api/auth/validate/nick_name";

    /**
     * email注册接口
     */
    public static final String USER_REGISTER_URL = "api/auth/register";

    /**
     * 邮箱登录接口
     */
    public static final String USER_EMAIL_LOGIN_URL = "http://appsite.example/app/user/emailLogin";

    /**
     * 用户登录接口
     */
    public static final String USER_LOGIN_URL = "api/auth/login";

    /**
     * 上传fcm token
     */
    public static final String UPLOAD_FCM_TOKEN_URL = "api/push/token/update";

    /**
     * 发送消息已读
     */
    public static final String MESSAGE_RECEIVE_URL = "api/message/record";

    /**
     * 查找邦定用户
     */
    public static final String FIND_RONG_USER_URL = "api/rongyun/find";

    /**
     * Firebase登录
     */
    public static final String FIRE_BASE_LOGIN_URL = "api/auth/login";

    /**
     * 邦定融云用户
     */
    public static final String REGISTER_RONGYUN_USER_URL = "api/rongyun/register";

    /**
     * 获取用户头像相册信息
     */
    public static final String FIND_USER_DETAIL_URL = "api/user/search/single/user_card/";

    /**
     * 注销账户
     */
    public static final String DISABLE_ACCOUNT_URL = "api/person/center/cancellation_account";

    /**
     * 修改密码
     */
    public static final String UPDATE_USER_PASS_URL = "api/person/center/password/update";

    /**
     * 上传自己的相册
     */
    public static final String UPDATE_USER_AVATAR_URL = "api/album/single/upset";

    /**
     * 意见反馈
     */
    public static final String FEED_BACK_URL = "api/setting/feed_back/set";

    /**
     * 用户举报
     */
    public static final String USER_REPORT_URL = "api/setting/report";

    /**
     * 黑名单分页接口
     */
    public static final String FIND_BLOCKS_URL = "api/setting/lock/paging";

    /**
     * 拉黑用户
     */
    public static final String BLOCK_USER_URL = "api/setting/lock";

    /**
     * 获取对方信息
     */
    public static final String FIND_USER_BASIC_URL = "api/person/center/base_info";

    /**
     * 获取用户配置的信息
     */
    public static final String FIND_WHOLE_USER_DETAIL_URL = "api/person/center/whole_user_info";

    /**
     * 批量修改上传相册
     */
    public static final String UPDATE_ALBUM_URL = "api/album/batch/up_set";

    /**
     * 批量更新用户信息
     */
    public static final String BATCH_UPDATE_DETAILS_URL = "api/person/center/batch/set/person_detail";

    /**
     * 批量修改上传中喜欢视频
     */
    public static final String VIDEO_UPLOAD_URL = "api/video/batch/up_set";

    /**
     * 查找商品列表
     */
    public static final String FIND_PRODUCT_LIST_URL = "api/product/find";

    /**
     * 领取免费boost
     */
    public static final String FIND_FREE_PRODUCT_URL = "api/product/receive_free";

    /**
     * 验证quick chat pay订单
     */
    public static final String PAY_ORDER_CHECK_URL = "api/pay/android/check";

    /**
     * 验证boost pay订单
     */
    public static final String PAY_BOOST_ORDER_CHECK_URL = "api/pay/google/boost";

    /**
     * 验证 coins pay订单
     */
    public static final String PAY_COINS_ORDER_CHECK_URL = "api/pay/google/coins";

    /**
     * 使用BOOST
     */
    public static final String USE_BOOST_URL = "api/person/center/use/boost";

    /**
     * 更新用户信息
     */
    public static final String UPDATE_DETAILS_URL = "api/person/center/set/person_detail";

    /**
     * 更新我喜欢的 标记
     */
    public static final String UPDATE_MY_FAVES_FLAG_URL = "api/contacts/read_like_me";

    /**
     * 删除匹配用户
     */
    public static final String DELETE_USER_MATCH_URL = "api/contacts/del_match";

    /**
     * 新匹配分页接口
     */
    public static final String NEW_MATCH_LIST_URL = "api/contacts/list_new_match";

    /**
     * 喜欢我哟相册信息列表分页
     */
    public static final String LIKE_PERSON_URL = "api/contacts/like_paging";

    /**
     * 用户可能匹配数量
     */
    public static final String FIND_MATCH_PREVIEW_URL = "api/user/search/find_match_preview";

    /**
     * 用户打招呼接口
     */
    public static final String SAY_HI_URL = "api/contacts/say_hello";

    /**
     * 联系人模块处于匹配状态标记
     */
    public static final String FIND_STATISTIC_NEW_FLAG_URL = "api/contacts/statistic_newflag";

    /**
     * 搜索用户匹配信息
     */
    public static final String SEARCH_MATCH_RESULT_URL = "api/user/search/match_result";

    /**
     * 发现页面用户喜欢与不喜欢
     */
    public static final String USER_LIKE_CHOOSE_URL = "api/contacts/do_like";

    /**
     * 搜索推荐卡片数据
     */
    public static final String FIND_RECOMMEND_CARDS_URL = "api/user/search/recommend_card";

    /**
     * 获取chat标记
     */
    public static final String USER_CHAT_FLAG_UPDATE_URL = "api/contacts/record/start_chat";

    /**
     * 修改照片标记
     */
    public static final String UPDATE_FACE_FLAG_URL = "api/person/center/faceFlag/";

    /**
     * 设置用户preferences
     */
    public static final String UPDATE_PREFERENCE_URL = "api/person/center/set/preference";

    /**
     * 查找最近聊天用户
     */
    public static final String FIND_FLASH_CHAT_USER_URL = "api/user/search/find/near_user";

    /**
     * 更新用户基本信息
     */
    public static final String UPDATE_USER_BASE_INFO_URL = "api/person/center/set/base_info";

    /**
     * 获取百度人证平台授权api
     */
    public static final String GET_BAIDU_FACE_AUTH_URL = "https://aip.baidubce.com/oauth/2.0/token?grant_type=client_credentials";

    /**
     * 开启实名认证
     */
    public static final String START_BAIDU_IDENTIFICATION_URL = "https://aip.baidubce.com/rest/2.0/face/v3/detect";

    /**
     * 匹配卡片下一批匹配结果
     */
    public static final String SEARCH_POINT_MATCH_URL = "api/user/search/point_match";

    /**
     * 搜索匹配结果
     */
    public static final String SEARCH_ONLINE_MATCH_URL = "api/user/search/online_match";

    /**
     * 匹配用户发现页面搜索结果
     */
    public static final String SEARCH_ONLINE_MATCH_V2_URL = "api/user/search/online_match/v2";


    /**
     * 发现页面状态栏
     */
    public static final String FIND_NEARBY_STATUS_BAR_URL = "api/user/search/find/find/nearby/status/bar";

    /**
     * 更新简介
     */
    public static final String UPDATE_INTRODUCTION_URL = "api/person/center/introduction/update";

    /**
     * 获取阿里oss bucket信息
     */
    public static final String FIND_OSS_BUCKET_URL = "api/oss/oss/get";

    /**
     * Key names grouped in a static nested class and read as Constants.Cache.USER_INFO_KEY and so
     * on; nothing in it needs an instance of Constants. Only the key text lives here, so renaming
     * a value means anything already saved under the old text is no longer reached through the new
     * one.
     */
    public static class Cache {
        /**
         * 商品信息
         */
        public static final String PRODUCT_OUT_INFOS_KEY = "productOutInfos";

        /**
         * 自己未读消息
         */
        public static final String MESSAGE_UNREAD_COUNT_KEY = "messageUnReadCount";


        /**
         * 打开页面弹窗key
         */
        public static final String SHOW_SALE_ALERT_KEY = "showSaleAlert";

        /**
         * 用户信息
         */
        public static final String USER_INFO_KEY = "userInfo";
    }

    /**
     * 保存image路径
     */
    public static final String CACHE_IMG_PATH = "/torvolor/img/";

    /**
     * 保存video路径
     */
    public static final String CACHE_VIDEO_PATH = "/torvolor/video/";


    /**
     * 保存apk路径
     */
    public static final String CACHE_APK_PATH = "/torvolor/apk/";


}
