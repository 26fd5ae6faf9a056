/*
 * Drives the messages tab: a horizontal strip of new matches above the RongCloud private
 * conversation list. loadData asks the presenter for matches, and findDataCallBack parses the
 * result, shows it, then runs matchFilter. matchFilter fetches existing private conversations
 * asynchronously, drops matches that already have a conversation, reports those as read, and
 * removes conversations whose user name carries a 13-digit suffix after the last hyphen.
 * Conversation taps open the app's own chat screen, and removing a private conversation tells the
 * presenter to delete that match and clear its chat flag. EventBus registration in
 * onActivityCreated pairs with unregistration in onDestroy.
 */
package com.elvirio.message.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elvirio.library.adapter.GeneralRecyclerAdapter;
import com.elvirio.library.application.App;
import com.elvirio.library.entity.Result;
import com.elvirio.library.fragment.BaseMvpFragment;
import com.elvirio.library.manager.EventBusManager;
import com.elvirio.library.mvp.view.IBaseView;
import com.elvirio.library.utils.StringUtils;
import com.elvirio.library.utils.Tools;
import com.elvirio.library.utils.UIHelper;
import com.elvirio.message.R;
import com.elvirio.message.adapter.MatchesAdapter;
import com.elvirio.message.entity.MatchUserInfo;
import com.elvirio.message.presenter.MessagePresenter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationListFragment;
import io.rong.imkit.model.Event;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class MessageFragment extends BaseMvpFragment<IBaseView, MessagePresenter>
        implements IBaseView, RongIM.ConversationListBehaviorListener {

    private RecyclerView recyclerView;
    private GeneralRecyclerAdapter baseAdapter;
    private Fragment fragment;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_messages, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {

        Tools.statisticsEvent("Click_message");
        // Registers before calling super, so onEventMainThread can receive conversation-removal
        // events from this point until onDestroy.
        EventBusManager.Instance().register(this);
        super.onActivityCreated(savedInstanceState);

    }


    @Override
    public void onDestroy() {
        EventBusManager.Instance().unregister(this);
        // The list's listener is static, so it is not left pointing at this fragment; the next
        // message tab's initListener sets its own.
        RongIM.setConversationListBehaviorListener(null);
        super.onDestroy();
    }


    @Override
    protected void initViews(View view) {
        recyclerView = view.findViewById(R.id.fragment_message_new_matches_rv);
        TextView titleTv = view.findViewById(R.id.header_layout_content_tv);
        // The child fragment with this id is cast to ConversationListFragment in
        // initConversationList, so the layout must hold that type there.
        fragment = getChildFragmentManager().findFragmentById(R.id.conversationlist);
        baseAdapter = new MatchesAdapter(mActivity);
        recyclerView.setAdapter(baseAdapter);
        // Sets the list URI as soon as the view exists, and loadData sets it again on each load.
        initConversationList(fragment);
        titleTv.setText(R.string.tab_messages);

        initRecyclerView();
        initListener();
    }


    private void initRecyclerView() {
        LinearLayoutManager manager = new LinearLayoutManager(App.mContext);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(manager);
    }

    @Override
    protected void initListener() {
        // Registers this fragment as the single global handler for conversation-list clicks, so
        // the callbacks below override the default behaviour.
        RongIM.setConversationListBehaviorListener(this);
    }

    @Override
    protected void loadData() {
        initConversationList(fragment);
        // The reply comes back through findDataCallBack under the tag "newMatchesLists".
        mPresenter.newMatchesLists();
    }


    /**
     * 会话列表会话显示模式
     */
    private void initConversationList(Fragment fragment) {

        // Builds a conversation-list URI scoped to this app's package and puts four conversation
        // types on it, each with the value "false", which the RongCloud list takes as showing that
        // type's conversations one by one rather than merged.
        Uri uri = Uri.parse("rong://" + App.mContext.getApplicationInfo().packageName)
                .buildUpon()
                .appendPath("conversationlist")
                .appendQueryParameter(Conversation.ConversationType.PRIVATE.getName(), "false")
                .appendQueryParameter(Conversation.ConversationType.PUBLIC_SERVICE.getName(), "false")
                .appendQueryParameter(Conversation.ConversationType.APP_PUBLIC_SERVICE.getName(), "false")
                .appendQueryParameter(Conversation.ConversationType.SYSTEM.getName(), "false")
                .build();
        ((ConversationListFragment) fragment).setUri(uri);
    }


    @Override
    public boolean onConversationPortraitClick(Context context, Conversation.ConversationType conversationType, String targetId) {
        // Returning false leaves portrait and long-click handling to the library's default
        // behaviour.
        return false;
    }

    @Override
    public boolean onConversationPortraitLongClick(Context context, Conversation.ConversationType conversationType, String targetId) {
        return false;
    }

    @Override
    public boolean onConversationLongClick(Context context, View view, UIConversation uiConversation) {
        return false;
    }

    @Override
    public boolean onConversationClick(Context context, View view, UIConversation uiConversation) {

        String title = uiConversation.getUIConversationTitle();
        String conversationTargetId = uiConversation.getConversationTargetId();
        UIHelper.startChatActivity(uiConversation.getConversationType(), title, conversationTargetId, null);
        // Returning true marks the click as handled, so only the app's own chat activity opens and
        // the library does not open its default screen as well.
        return true;
    }


    @Override
    public MessagePresenter createPresenter() {
        return new MessagePresenter();
    }


    @SuppressWarnings("unchecked")
    @Override
    public void findDataCallBack(Result result, Object data) {
        // The two if-chains are separate, but each compares against a different tag, so any one
        // result runs at most one branch.
        if ("newMatchesLists".equals(result.getTag())) {

            if (result.isSuccess() && result.getCode() == 200) {
                Type type = new TypeToken<List<MatchUserInfo>>() {
                }.getType();
                List<MatchUserInfo> matchUserInfos = new Gson().fromJson(result.getData(), type);
                // A null parse result, as from an empty data string, becomes an empty list, so the
                // adapter is cleared and matchFilter still gets a list it can copy.
                matchUserInfos = (matchUserInfos == null) ? new ArrayList<>() : matchUserInfos;
                if (matchUserInfos != null && matchUserInfos.size() > 0) {
                    // Shows the unfiltered list at once; matchFilter replaces it later only if the
                    // conversation fetch returns at least one conversation.
                    baseAdapter.onRefresh(matchUserInfos, true);
                } else {
                    baseAdapter.clear();
                }
                matchFilter(matchUserInfos);
            }
        } else if ("readNewMatch".equals(result.getTag())) {
            if (result.isSuccess() && result.getCode() == 200) {
                // The read, chat-flag and delete replies are only logged and never change what is
                // shown.
                UIHelper.log(data.toString());
            }
        }

        if ("chatFlagUpdate".equals(result.getTag())) {
            if (result.isSuccess() && result.getCode() == 200) {
                UIHelper.log(data.toString());
            }
        } else if ("deleteUserMatch".equals(result.getTag())) {
            if (result.isSuccess() && result.getCode() == 200) {
                UIHelper.log("删除指定用户Match.");
            }
        }
    }


    @SuppressWarnings("unchecked")
    private void matchFilter(List<MatchUserInfo> matchUserInfos) {
        // Works on a copy so that removals here leave the list passed in untouched.
        List<MatchUserInfo> filterMatchUserInfos = new ArrayList<>(matchUserInfos);
        RongIM.getInstance().getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
            @Override
            public void onSuccess(List<Conversation> conversations) {
                if (conversations != null && conversations.size() > 0) {
                    List<String> readMatchIds = new ArrayList<>();
                    for (Conversation conversation : conversations) {
                        String targetId = conversation.getTargetId();
                        UserInfo userInfo = RongUserInfoManager.getInstance().getUserInfo(targetId);
                        // A name whose text after the last hyphen is exactly 13 digits marks the
                        // conversation for removal, and it is skipped for match matching. If the
                        // cached user info is null, the check is skipped and the conversation is
                        // matched as usual.
                        if (userInfo != null && isCheckUserDelStatus(userInfo.getName())) {
                            RongIM.getInstance().removeConversation(Conversation.ConversationType.PRIVATE, targetId, new RongIMClient.ResultCallback<Boolean>() {
                                @Override
                                public void onSuccess(Boolean aBoolean) {
                                    UIHelper.log("删除会话列表成功." + userInfo.getName());
                                }

                                @Override
                                public void onError(RongIMClient.ErrorCode errorCode) {
                                    UIHelper.log("删除会话列表失败." + errorCode);
                                }
                            });

                            continue;
                        }

                        // Removes at most one match per conversation, and the break right after
                        // the remove avoids iterating over a list that has just changed.
                        for (MatchUserInfo filterMatchUserInfo : filterMatchUserInfos) {
                            if (conversation.getTargetId().equals(filterMatchUserInfo.getUserInfo().getUserId())) {
                                filterMatchUserInfos.remove(filterMatchUserInfo);
                                readMatchIds.add(filterMatchUserInfo.getId());
                                break;
                            }
                        }
                    }

                    // Example: matches A, B and C with conversations for B and D leave A and C in
                    // the strip and send B's match id as read.
                    if (filterMatchUserInfos.size() > 0) {
                        baseAdapter.onRefresh(filterMatchUserInfos, true);
                    } else {
                        baseAdapter.clear();
                    }
                    if (readMatchIds.size() > 0) {
                        // The read ids are sent as a JSON array string, such as ["id1","id2"].
                        String matchIds = new Gson().toJson(readMatchIds);
                        mPresenter.readNewMatch(matchIds);
                    }
                }

            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                UIHelper.log("onError:" + errorCode);
            }

            private boolean isCheckUserDelStatus(String name) {
                if (!StringUtils.isEmpty(name)) {
                    // Uses the last hyphen, so "Ann-Lee-1234567890123" checks only "1234567890123"
                    // and returns true, while "Ann-12" or a name with no hyphen returns false.
                    int index = name.lastIndexOf("-");
                    if (index != -1) {
                        return verifyNumberFormat(name.substring(index + 1));
                    }
                }
                return false;
            }

            private boolean verifyNumberFormat(String number) {
                // The anchors require the whole suffix to be exactly 13 digits, with no sign,
                // spaces or other characters.
                String verifyFormat = "^\\d{13}$";
                Pattern pattern = Pattern.compile(verifyFormat);
                Matcher matcher = pattern.matcher(number);
                return matcher.matches();
            }
        }, Conversation.ConversationType.PRIVATE);
    }


    /**
     * Called by EventBus on the main thread for conversation removals, including those made in
     * matchFilter; only private conversations clear the match and its chat flag.
     */
    public void onEventMainThread(@NonNull Event.ConversationRemoveEvent removeEvent) {
        if (removeEvent.getType() == Conversation.ConversationType.PRIVATE) {
            mPresenter.deleteUserMatch(removeEvent.getTargetId(), false);
            mPresenter.chatFlagUpdate(false, removeEvent.getTargetId(), false);
        }
    }

}
