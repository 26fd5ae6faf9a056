/*
 * Stand-in for RongCloud IMKit's ConversationListFragment: lists the connected user's stored
 * conversations of the types named in the list URI (newest first, with portrait, name, latest
 * message and unread count). Taps go to RongIM's ConversationListBehaviorListener first; left to
 * the list, a tap opens the conversation and a long press offers to remove it.
 */
package io.rong.imkit.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;

import io.rong.imkit.RongIM;
import io.rong.imkit.model.UIConversation;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

public class ConversationListFragment extends Fragment {

    private final List<Conversation.ConversationType> types = new ArrayList<>();
    private final List<UIConversation> conversations = new ArrayList<>();
    private BaseAdapter adapter;

    private final Runnable refresher = new Runnable() {
        @Override
        public void run() {
            refresh();
        }
    };

    /**
     * rong://<pkg>/conversationlist?<type name>=<aggregate>...: each type named is listed.
     */
    public void setUri(Uri uri) {
        types.clear();
        for (Conversation.ConversationType type : Conversation.ConversationType.values()) {
            // This stub checks only whether a type's parameter is present and ignores its value,
            // so every conversation gets its own row. In IMKit, the value true gathers all
            // conversations of that type into one aggregated entry.
            if (uri.getQueryParameter(type.getName()) != null) {
                types.add(type);
            }
        }
        refresh();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        FrameLayout root = new FrameLayout(context);
        ListView listView = new ListView(context);
        TextView emptyView = new TextView(context);
        emptyView.setText("No conversations yet");
        emptyView.setGravity(Gravity.CENTER);
        root.addView(listView);
        root.addView(emptyView);
        listView.setEmptyView(emptyView);
        adapter = new ConversationAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onConversationClick(view, conversations.get(position));
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                onConversationLongClick(view, conversations.get(position));
                return true;
            }
        });
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        RongIMClient.getInstance().addOnChangeListener(refresher);
        refresh();
    }

    @Override
    public void onStop() {
        RongIMClient.getInstance().removeOnChangeListener(refresher);
        super.onStop();
    }

    private void refresh() {
        if (adapter == null) {
            return;
        }
        conversations.clear();
        Conversation.ConversationType[] shown = types.toArray(new Conversation.ConversationType[0]);
        for (Conversation conversation : RongIMClient.getInstance().getConversationList(shown)) {
            conversations.add(UIConversation.obtain(conversation));
        }
        adapter.notifyDataSetChanged();
    }

    private void onConversationClick(View view, UIConversation conversation) {
        RongIM.ConversationListBehaviorListener listener = RongIM.getConversationListBehaviorListener();
        if (listener != null && listener.onConversationClick(getContext(), view, conversation)) {
            return;
        }
        Uri uri = Uri.parse("rong://" + requireContext().getPackageName()).buildUpon()
                .appendPath("conversation")
                .appendPath(conversation.getConversationType().getName())
                .appendQueryParameter("targetId", conversation.getConversationTargetId())
                .appendQueryParameter("title", conversation.getUIConversationTitle())
                .build();
        startActivity(new Intent(Intent.ACTION_VIEW, uri).setPackage(requireContext().getPackageName()));
    }

    private void onConversationLongClick(View view, final UIConversation conversation) {
        RongIM.ConversationListBehaviorListener listener = RongIM.getConversationListBehaviorListener();
        if (listener != null && listener.onConversationLongClick(getContext(), view, conversation)) {
            return;
        }
        // This stub's long-press menu offers only removal. IMKit's own long-press menu on a
        // conversation also offers pinning it to the top of the list.
        new AlertDialog.Builder(requireContext())
                .setTitle(conversation.getUIConversationTitle())
                .setItems(new String[]{"Remove conversation"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        RongIM.getInstance().removeConversation(conversation.getConversationType(),
                                conversation.getConversationTargetId(), null);
                    }
                })
                .show();
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private class ConversationAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return conversations.size();
        }

        @Override
        public Object getItem(int position) {
            return conversations.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Context context = parent.getContext();
            LinearLayout row = (LinearLayout) convertView;
            if (row == null) {
                row = new LinearLayout(context);
                row.setGravity(Gravity.CENTER_VERTICAL);
                row.setPadding(dp(12), dp(10), dp(12), dp(10));
                ImageView portrait = new ImageView(context);
                portrait.setScaleType(ImageView.ScaleType.CENTER_CROP);
                portrait.setBackgroundColor(Color.LTGRAY);
                row.addView(portrait, new LinearLayout.LayoutParams(dp(48), dp(48)));
                LinearLayout texts = new LinearLayout(context);
                texts.setOrientation(LinearLayout.VERTICAL);
                texts.setPadding(dp(12), 0, dp(12), 0);
                TextView title = new TextView(context);
                title.setTextColor(Color.BLACK);
                title.setTextSize(16);
                title.setSingleLine();
                TextView content = new TextView(context);
                content.setTextColor(Color.DKGRAY);
                content.setSingleLine();
                texts.addView(title);
                texts.addView(content);
                row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                TextView unread = new TextView(context);
                unread.setTextColor(Color.WHITE);
                unread.setBackgroundColor(Color.RED);
                unread.setPadding(dp(6), 0, dp(6), 0);
                row.addView(unread);
            }
            final UIConversation conversation = conversations.get(position);
            ImageView portrait = (ImageView) row.getChildAt(0);
            LinearLayout texts = (LinearLayout) row.getChildAt(1);
            TextView unread = (TextView) row.getChildAt(2);
            if (conversation.getIconUrl() != null) {
                Glide.with(context).load(conversation.getIconUrl()).into(portrait);
            } else {
                Glide.with(context).clear(portrait);
            }
            ((TextView) texts.getChildAt(0)).setText(conversation.getUIConversationTitle());
            ((TextView) texts.getChildAt(1)).setText(conversation.getConversationContent());
            unread.setText(String.valueOf(conversation.getUnReadMessageCount()));
            unread.setVisibility(conversation.getUnReadMessageCount() > 0 ? View.VISIBLE : View.GONE);
            final View rowView = row;
            portrait.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RongIM.ConversationListBehaviorListener listener = RongIM.getConversationListBehaviorListener();
                    if (listener == null || !listener.onConversationPortraitClick(v.getContext(),
                            conversation.getConversationType(), conversation.getConversationTargetId())) {
                        onConversationClick(rowView, conversation);
                    }
                }
            });
            portrait.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    RongIM.ConversationListBehaviorListener listener = RongIM.getConversationListBehaviorListener();
                    if (listener == null || !listener.onConversationPortraitLongClick(v.getContext(),
                            conversation.getConversationType(), conversation.getConversationTargetId())) {
                        onConversationLongClick(rowView, conversation);
                    }
                    return true;
                }
            });
            return row;
        }
    }
}
