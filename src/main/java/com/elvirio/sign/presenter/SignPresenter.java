/*
 * Connects the sign screens to SignModel: each public method checks that a view is attached, takes
 * its Activity, and starts the matching model request with a fixed tag. The presenter passes
 * itself as the ResultCallBack, so responses return through BasePresenter carrying that tag. When
 * the view reference yields null the call does nothing, with no error and no callback.
 */
package com.elvirio.sign.presenter;

import android.app.Activity;

import com.elvirio.library.entity.BasicInfo;
import com.elvirio.library.mvp.presenter.BasePresenter;
import com.elvirio.library.mvp.view.IBaseView;
import com.elvirio.sign.entity.FireBaseInfo;
import com.elvirio.sign.model.SignModel;

public class SignPresenter extends BasePresenter<IBaseView> {

    /**
     * SignModel keeps no fields, so one instance serves every request this presenter makes.
     */
    private SignModel model = new SignModel();

    public void findUserBasicInfo(String token) {
        if (viewReference.get() != null) {
            Activity activity = viewReference.get().getMyActivity();
            // Each tag equals its method name. Result handlers compare result.getTag() against
            // such strings, as CardVideoCallActivity does with findWholeUser, so renaming a tag
            // changes how its response is recognised.
            String tag = "findUserBasicInfo";
            model.findUserBasicInfo(tag, token, activity, this);
        }
    }

    public void login(String identity, String password, boolean showDia) {
        if (viewReference.get() != null) {
            Activity activity = viewReference.get().getMyActivity();
            String tag = "login";
            // The password is passed on unhashed; SignModel.login applies MD5.encrypt before
            // sending.
            model.login(tag, identity, password, activity, showDia, this);
        }
    }

    public void register(BasicInfo basicInfo, boolean showDia) {
        if (viewReference.get() != null) {
            Activity activity = viewReference.get().getMyActivity();
            String tag = "register";
            model.register(tag, basicInfo, activity, showDia, this);
        }
    }

    public void sendVerificationCode(String email, boolean showDia) {
        if (viewReference.get() != null) {
            Activity activity = viewReference.get().getMyActivity();
            String tag = "sendVerificationCode";
            model.sendVerificationCode(tag, email, showDia, activity, this);
        }
    }

    public void fbLogin(String userId, String accessToken, boolean showDia) {
        if (viewReference.get() != null) {
            Activity activity = viewReference.get().getMyActivity();
            String tag = "fbLogin";
            model.fbLogin(tag, userId, accessToken, showDia, activity, this);
        }
    }

    public void emailLogin(String email, String code, boolean showDia) {
        if (viewReference.get() != null) {
            Activity activity = viewReference.get().getMyActivity();
            String tag = "emailLogin";
            model.emailLogin(tag, email, code, activity, showDia, this);
        }
    }

    public void checkName(String name, boolean showDialog) {
        if (viewReference.get() != null) {
            Activity activity = viewReference.get().getMyActivity();
            String tag = "checkName";
            model.checkName(tag, name, activity, showDialog, this);
        }
    }

    public void frLogin(FireBaseInfo fireBaseInfo, boolean showDialog) {
        if (viewReference.get() != null) {
            Activity activity = viewReference.get().getMyActivity();
            String tag = "frLogin";
            model.frLogin(tag, fireBaseInfo, showDialog, activity, this);
        }
    }

    public void submitVideo(String videoUrl, boolean showDialog) {
        if (viewReference.get() != null) {
            Activity activity = viewReference.get().getMyActivity();
            String tag = "submitVideo";
            model.submitVideo(tag, videoUrl, showDialog, activity, this);
        }
    }

    public void frLogin(int identityType, String identityToken, boolean showDialog) {
        if (viewReference.get() != null) {
            Activity activity = viewReference.get().getMyActivity();
            // Both frLogin overloads use the tag frLogin, so handlers cannot separate them by tag.
            // The FireBaseInfo overload hands back that object as the extra, while this one hands
            // back null.
            String tag = "frLogin";
            model.frLogin(tag, identityType, identityToken, showDialog, activity, this);
        }
    }
}
