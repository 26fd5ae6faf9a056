/*
 * Uploads local images to an Alibaba Cloud OSS bucket and hands back an address for each one. Each
 * upload method builds a fresh client whose credential provider posts to the server's OSS endpoint
 * and turns the returned keys and token into a federation token. As a side effect of that call it
 * replaces accessUrlPrefix with the address base from the reply. Every list entry becomes a
 * PutObjectRequest with a random, dated key. The SDK runs the uploads asynchronously, and each
 * stored object key is joined onto accessUrlPrefix before it is reported through the abstract
 * uploadCallback.
 */
package com.elvirio.library.utils;

import android.net.Uri;

import com.elvirio.library.application.App;
import com.elvirio.library.entity.AliAuthRes;
import com.elvirio.library.entity.Result;
import com.elvirio.library.network.OkHttpManager;
import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.google.gson.Gson;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * Subclasses receive uploadCallback once per list entry, with the entry's position as index.
 * Entries starting with "http" are reported at once, inside the loop. Uploaded entries are
 * reported later from the SDK's callbacks, so callbacks can arrive in any order. Every upload
 * method builds a new OSS client.
 */
public abstract class OssUploadUtils {

    /**
     * Endpoint host handed to every OSSClient; the bucket name is fixed separately in
     * getPutObjectRequest.
     */
    private final String END_POINT = "oss-accelerate.aliyuncs.com";


    /**
     * 上传后访问地址的前缀，获取token时由服务器更新
     */
    private String accessUrlPrefix = "http://image.appsite.example";

    /**
     * The credential provider belongs to this one client; when the SDK asks it for a token, the
     * server call runs synchronously through postSync and blocks the calling thread until the
     * reply arrives.
     */
    private OSS getOss() {
        //STS服务从您的业务服务器获取sts上传授权。向您的应用服务器获取一个STS访问凭证
        OSSFederationCredentialProvider credentialProvider = new OSSFederationCredentialProvider() {
            @Override
            public OSSFederationToken getFederationToken() throws ClientException {

                OkHttpManager manager = new OkHttpManager();
                String completeUrl = Tools.getCompleteUrl(Constants.FIND_OSS_BUCKET_URL);

                HashMap<String, String> map = new HashMap<>();

                // The request body is an empty JSON object, "{}", since the map is never filled.
                Result result = manager.postSync(completeUrl, new Gson().toJson(map), true);
                OSSFederationToken federationToken = null;
                // The success flag and code 200 must both hold, and the data must be non-empty;
                // otherwise null is returned and accessUrlPrefix keeps its earlier value.
                if (result.isSuccess() && result.getCode() == 200) {
                    //从json 中解析出 获取到的 ak 、sk 、token 等信息
                    if (!StringUtils.isEmpty(result.getData())) {
                        AliAuthRes aliAuthRes = new Gson().fromJson(result.getData(), AliAuthRes.class);
                        String ak = aliAuthRes.getAccessKeyId();
                        String expiration = aliAuthRes.getExpiration();
                        String sk = aliAuthRes.getAccessKeySecret();
                        String token = aliAuthRes.getSecurityToken();
                        // Overwrites the shared prefix that every later onSuccess reads, so
                        // addresses reported after a token fetch use the newest base sent by the
                        // server.
                        accessUrlPrefix = aliAuthRes.getAccessUrlSuffix();
                        // Argument order is access key id, secret, security token, then the
                        // expiration string.
                        federationToken = new OSSFederationToken(ak, sk, token, expiration);
                    }
                }
                return federationToken;
            }
        };
        //创建 OSSClient 实例
        ClientConfiguration conf = new ClientConfiguration();
        // Timeouts are in milliseconds, so 20 * 1000 is 20 seconds.
        conf.setConnectionTimeout(20 * 1000); // 连接超时
        conf.setSocketTimeout(20 * 1000); // socket超时
        conf.setMaxConcurrentRequest(9); // 最大并发请求数
        conf.setMaxErrorRetry(2); // 失败后最大重试次数
        //oss-accelerate.aliyuncs.com 为全球加速的地址
        return new OSSClient(App.mContext, END_POINT,
                credentialProvider, conf);
    }

    /**
     * 上传到Oss的路径
     *
     * @param uploadPathList uploadPathList
     */
    public void uploadImgPath(List<String> uploadPathList) {
        // An empty list still builds a client but issues no request and no callback.
        OSS oss = getOss();
        for (int i = 0; i < uploadPathList.size(); i++) {
            final int index = i;
            String path = uploadPathList.get(i);
            // "http" also matches "https", so both kinds are passed through unchanged; any other
            // string is read as a local file path.
            if (path.startsWith("http")) {
                //若是http链接直接回传
                uploadCallback(path, index);
            } else {
                PutObjectRequest putObjectRequest = getPutObjectRequest(path);//不同资源类型 调用不同重载函数
                oss.asyncPutObject(putObjectRequest, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                    @Override
                    public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                        // Example: prefix + "/" + "torvolor/Android/<yyyyMMdd>/<md5>.jpg".
                        String url = accessUrlPrefix + "/" + request.getObjectKey();
                        uploadCallback(url, index);
                    }

                    @Override
                    public void onFailure(PutObjectRequest request,
                                          ClientException clientException,
                                          ServiceException serviceException) {
                        // Both exception arguments are dropped; a failure reaches the subclass
                        // only as a null url at this index.
                        uploadCallback(null, index);
                    }
                });
            }
        }
    }


    /**
     * 上传到Oss的Uri
     *
     * @param uploadUriList uploadUriList
     */
    public void uploadImgUri(List<Uri> uploadUriList) {
        OSS oss = getOss();
        for (int i = 0; i < uploadUriList.size(); i++) {
            final int index = i;
            // Each Uri becomes a file path through Tools.getPathForUri before the request is
            // built; unlike uploadImgPath, no entry is passed through as already remote.
            PutObjectRequest putObjectRequest = getPutObjectRequest(uploadUriList.get(i));//不同资源类型 调用不同重载函数
            oss.asyncPutObject(putObjectRequest, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                @Override
                public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                    String url = accessUrlPrefix + "/" + request.getObjectKey();
                    uploadCallback(url, index);
                }

                @Override
                public void onFailure(PutObjectRequest request,
                                      ClientException clientException,
                                      ServiceException serviceException) {
                    uploadCallback(null, index);
                }
            });
        }
    }

    /**
     * 上传到Oss的File
     *
     * @param uploadFileList uploadFileList
     */
    public void uploadImgFile(List<File> uploadFileList) {
        OSS oss = getOss();
        for (int i = 0; i < uploadFileList.size(); i++) {
            final int index = i;
            // Every File is uploaded; there is no check for entries that are already remote.
            PutObjectRequest putObjectRequest = getPutObjectRequest(uploadFileList.get(i));//不同资源类型 调用不同重载函数
            oss.asyncPutObject(putObjectRequest, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                @Override
                public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                    String url = accessUrlPrefix + "/" + request.getObjectKey();
                    uploadCallback(url, index);
                }

                @Override
                public void onFailure(PutObjectRequest request,
                                      ClientException clientException,
                                      ServiceException serviceException) {
                    uploadCallback(null, index);
                }
            });
        }
    }


    public PutObjectRequest getPutObjectRequest(String path) {
        return getPutObjectRequest(new File(path));
    }

    public PutObjectRequest getPutObjectRequest(android.net.Uri uri) {
        String path = Tools.getPathForUri(uri);
        return getPutObjectRequest(new File(path));
    }

    /**
     * Builds a request for the fixed bucket "ad-torvolor" that reads the file from its absolute
     * path and stores it under a fresh key.
     */
    public PutObjectRequest getPutObjectRequest(File file) {

        String path = file.getAbsolutePath();//自己app内部
        String uuid = UUID.randomUUID().toString();
        String dateStr = Tools.getDateStr("yyyyMMdd");//自己写的日期的转换
        // Extension taken from the last dot in the file name, dot included; a name with no dot
        // gives none.
        String name = file.getName();
        // For "IMG_01.final.jpg" this gives ".jpg"; for ".nomedia" the dot is at position 0, so
        // the whole name becomes the extension.
        String extension = name.lastIndexOf(".") < 0 ? "" : name.substring(name.lastIndexOf("."));
        // The MD5 of a fresh random UUID becomes the file-name part of the key, so each call
        // yields a different name.
        uuid = Tools.md5(uuid);
        uuid = dateStr + "/" + uuid + extension;
        // Key form: torvolor/Android/<yyyyMMdd>/<md5 of a random UUID><extension>. The random part
        // keeps files uploaded on the same day from colliding.
        uuid = "torvolor/Android" + "/" + uuid;
        return new PutObjectRequest("ad-torvolor", uuid, path);
    }

    /**
     * 上传到Oss的回调
     *
     * @param url        上传后的地址，失败时为null
     * @param index      文件在列表中的位置
     */
    public abstract void uploadCallback(String url, int index);
}
