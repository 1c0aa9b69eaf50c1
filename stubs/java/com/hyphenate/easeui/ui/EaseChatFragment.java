// Stand-in for EaseUI's chat screen, built in code over the in-memory chat replacement: the
// messages with one user (a tap on a location message opens StaticMapActivity), an input and a
// send button. The user id comes from the arguments
// ("userId", at the top or inside the "conversation" bundle that ChatUtils puts in its intent).
// Sent messages carry the sender's name and avatar as saved by ChatUtils, which the receiver's
// EaseUIHelper and MainActivity read back.
package com.hyphenate.easeui.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMLocationMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.AppConfig;
import com.hyphenate.easeui.Constant;
import com.hyphenate.easeui.EaseConstant;
import com.hyphenate.easeui.SharedPreferencesUtils;
import com.hyphenate.easeui.widget.EaseTitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds its whole screen in code and handles only text: it sends typed text and opens the map
 * when a location message is tapped. EaseUI's chat fragment uses its own layouts and also offers
 * voice, image and other message kinds.
 */
public class EaseChatFragment extends Fragment implements EMMessageListener {
    private static final String EXTRA_CONVERSATION = "conversation";

    private final List<EMMessage> messages = new ArrayList<>();
    private final MessageAdapter adapter = new MessageAdapter();
    private String toChatUsername;
    private EditText inputView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        toChatUsername = readUserId(getArguments());
        Context context = requireContext();

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xFFF2F2F2);

        EaseTitleBar titleBar = new EaseTitleBar(context);
        titleBar.setTitle(toChatUsername);
        titleBar.setLeftLayoutClickListener(v -> onBackPressed());
        root.addView(titleBar, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        ListView listView = new ListView(context);
        listView.setDivider(null);
        listView.setStackFromBottom(true);
        listView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> openLocation(messages.get(position)));
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        LinearLayout inputBar = new LinearLayout(context);
        inputBar.setOrientation(LinearLayout.HORIZONTAL);
        inputBar.setGravity(Gravity.CENTER_VERTICAL);
        inputBar.setBackgroundColor(Color.WHITE);
        inputBar.setPadding(dp(8), dp(4), dp(8), dp(4));
        inputView = new EditText(context);
        inputBar.addView(inputView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Button sendButton = new Button(context);
        sendButton.setText("发送");
        sendButton.setOnClickListener(v -> sendText());
        inputBar.addView(sendButton, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(inputBar, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        EMClient.getInstance().chatManager().addMessageListener(this);
        refresh();
    }

    @Override
    public void onPause() {
        super.onPause();
        EMClient.getInstance().chatManager().removeMessageListener(this);
    }

    @Override
    public void onMessageReceived(List<EMMessage> received) {
        for (EMMessage message : received) {
            // Only a message from the user on screen triggers a refresh, and the refresh marks
            // that conversation read. Messages from other senders stay unread for the conversation
            // list.
            if (message.getFrom() != null && message.getFrom().equals(toChatUsername)) {
                refresh();
                return;
            }
        }
    }

    /** Closes the chat screen. */
    public void onBackPressed() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    private static String readUserId(Bundle arguments) {
        if (arguments == null) {
            return null;
        }
        String userId = arguments.getString(EaseConstant.EXTRA_USER_ID);
        Bundle conversation = arguments.getBundle(EXTRA_CONVERSATION);
        if (userId == null && conversation != null) {
            userId = conversation.getString(EaseConstant.EXTRA_USER_ID);
        }
        return userId;
    }

    /** Shows the conversation's messages and marks them read. */
    private void refresh() {
        EMConversation conversation = EMClient.getInstance().chatManager()
                .getConversation(toChatUsername, EMConversation.EMConversationType.Chat, false);
        messages.clear();
        if (conversation != null) {
            conversation.markAllMessagesAsRead();
            messages.addAll(conversation.getAllMessages());
        }
        adapter.notifyDataSetChanged();
    }

    /** A location message opens the map with its place marked. */
    private void openLocation(EMMessage message) {
        if (message.getBody() instanceof EMLocationMessageBody) {
            EMLocationMessageBody body = (EMLocationMessageBody) message.getBody();
            startActivity(new Intent(requireContext(), StaticMapActivity.class)
                    .putExtra("intent_extra_latitude", body.getLatitude())
                    .putExtra("intent_extra_longitude", body.getLongitude()));
        }
    }

    private void sendText() {
        String text = inputView.getText().toString().trim();
        if (text.isEmpty() || toChatUsername == null) {
            return;
        }
        Context context = requireContext();
        EMMessage message = EMMessage.createTxtSendMessage(text, toChatUsername);
        message.setAttribute(Constant.USER_NAME,
                (String) SharedPreferencesUtils.getParam(context, AppConfig.NICK_NAME, ""));
        message.setAttribute(Constant.HEAD_IMAGE_URL,
                (String) SharedPreferencesUtils.getParam(context, AppConfig.USER_HEAD_IMG, ""));
        // The list is reread right after sending rather than on a send-status callback, so the new
        // message shows only if the chat manager has already stored it in the conversation.
        EMClient.getInstance().chatManager().sendMessage(message);
        inputView.setText("");
        refresh();
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /** One row per message: the user's own on the right, the other side's on the left. */
    private class MessageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public EMMessage getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FrameLayout row = (FrameLayout) convertView;
            if (row == null) {
                row = new FrameLayout(parent.getContext());
                row.setPadding(dp(12), dp(6), dp(12), dp(6));
                TextView bubble = new TextView(parent.getContext());
                bubble.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                bubble.setTextColor(Color.BLACK);
                bubble.setPadding(dp(12), dp(8), dp(12), dp(8));
                row.addView(bubble);
            }
            EMMessage message = getItem(position);
            // A message the user sends to themselves has the same sender and peer, so it is drawn
            // on the left, like a received one.
            boolean mine = message.getFrom() != null
                    && message.getFrom().equals(EMClient.getInstance().getCurrentUser())
                    && !message.getFrom().equals(toChatUsername);
            TextView bubble = (TextView) row.getChildAt(0);
            bubble.setText(message.getBody().getMessage());
            GradientDrawable background = new GradientDrawable();
            background.setCornerRadius(dp(8));
            background.setColor(mine ? 0xFF9EEA6A : Color.WHITE);
            bubble.setBackground(background);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    mine ? Gravity.END : Gravity.START);
            params.setMarginStart(mine ? dp(48) : 0);
            params.setMarginEnd(mine ? 0 : dp(48));
            bubble.setLayoutParams(params);
            return row;
        }
    }
}
