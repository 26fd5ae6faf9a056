/*
 * Stand-in for RongCloud IMKit's ConversationFragment: the conversation screen a chat activity
 * hosts. It reads the activity's intent data rong://<pkg>/conversation/<type>?targetId=..&title=..,
 * lists that conversation's stored messages (text as text, other types through the provider
 * registered for them, own messages on the right), marks them read while shown, and sends the
 * input field's text as a TextMessage through RongIM.
 */
package io.rong.imkit.fragment;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import io.rong.imkit.RongIM;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.List;

public class ConversationFragment extends Fragment {

    private Conversation.ConversationType type;
    private String targetId;
    private final List<Message> messages = new ArrayList<>();
    private BaseAdapter adapter;
    private EditText inputEt;

    private final Runnable refresher = new Runnable() {
        @Override
        public void run() {
            refresh();
        }
    };

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Uri uri = requireActivity().getIntent().getData();
        List<String> segments = uri.getPathSegments();
        String typeName = segments.get(segments.size() - 1);
        for (Conversation.ConversationType t : Conversation.ConversationType.values()) {
            if (t.getName().equalsIgnoreCase(typeName)) {
                type = t;
            }
        }
        targetId = uri.getQueryParameter("targetId");

        Context context = inflater.getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        ListView listView = new ListView(context);
        listView.setDivider(null);
        listView.setStackFromBottom(true);
        listView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        adapter = new MessageAdapter();
        listView.setAdapter(adapter);
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        // The input bar in this stub is only a plain text field and a Send button, so only text
        // can be typed and sent. IMKit's own conversation screen has an input bar that also offers
        // emoji, voice messages and plugin actions such as sending pictures.
        LinearLayout inputBar = new LinearLayout(context);
        inputBar.setGravity(Gravity.CENTER_VERTICAL);
        inputEt = new EditText(context);
        inputEt.setHint("Type a message");
        Button sendBt = new Button(context);
        sendBt.setText("Send");
        sendBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        inputBar.addView(inputEt, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        inputBar.addView(sendBt);
        root.addView(inputBar);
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

    /**
     * Blank text is not sent; the field is cleared once the text is handed to RongIM.
     */
    private void send() {
        String text = inputEt.getText().toString();
        if (TextUtils.isEmpty(text.trim())) {
            return;
        }
        inputEt.setText("");
        RongIM.getInstance().sendMessage(Message.obtain(targetId, type, TextMessage.obtain(text)), null, null, null);
    }

    private void refresh() {
        RongIMClient.getInstance().clearMessagesUnreadStatus(type, targetId);
        messages.clear();
        messages.addAll(RongIMClient.getInstance().getMessages(type, targetId));
        adapter.notifyDataSetChanged();
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * View type 0 is a text bubble; type i + 1 is drawn by the i-th registered provider.
     */
    private class MessageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public Object getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return RongIM.getMessageTemplates().size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            MessageContent content = messages.get(position).getContent();
            return RongIM.getMessageTemplates().indexOf(RongIM.getMessageTemplate(content.getClass())) + 1;
        }

        @Override
        @SuppressWarnings("unchecked")
        public View getView(final int position, View convertView, ViewGroup parent) {
            final Message message = messages.get(position);
            final MessageContent content = message.getContent();
            final IContainerItemProvider.MessageProvider provider = RongIM.getMessageTemplate(content.getClass());
            LinearLayout row = (LinearLayout) convertView;
            if (row == null) {
                row = new LinearLayout(parent.getContext());
                row.setPadding(dp(12), dp(6), dp(12), dp(6));
                if (provider != null) {
                    row.addView(provider.newView(parent.getContext(), row));
                } else {
                    TextView bubble = new TextView(parent.getContext());
                    bubble.setTextColor(Color.BLACK);
                    bubble.setPadding(dp(10), dp(8), dp(10), dp(8));
                    row.addView(bubble);
                }
            }
            boolean own = message.getMessageDirection() == Message.MessageDirection.SEND;
            row.setGravity(own ? Gravity.END : Gravity.START);
            View child = row.getChildAt(0);
            if (provider != null) {
                final UIMessage uiMessage = UIMessage.obtain(message);
                provider.bindView(child, position, content, uiMessage);
                child.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        provider.onItemClick(v, position, content, uiMessage);
                    }
                });
            } else {
                TextView bubble = (TextView) child;
                bubble.setBackgroundColor(own ? Color.rgb(0xE1, 0xD5, 0xF5) : Color.rgb(0xEE, 0xEE, 0xEE));
                bubble.setText(content instanceof TextMessage ? ((TextMessage) content).getContent() : "[unsupported message]");
            }
            return row;
        }
    }
}
