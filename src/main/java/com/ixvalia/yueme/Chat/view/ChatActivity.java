/*
 * Shows one chat conversation in a pull-to-refresh list, sends typed text and emoji, and switches
 * the bottom area between the soft keyboard, an emoji panel and neither. initData reads the extras
 * that navToChat packs, creates the adapter over messageList and starts a ChatPresenter, which
 * calls back through the showMessage overloads and the send callbacks. New messages are appended
 * at the end of messageList, and pages of older history are inserted at the front. initData uses
 * the views found by initView, so initView must run first. A background friend check sets
 * isFriend, which every send passes to the presenter.
 */
package com.ixvalia.yueme.Chat.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sqk.emojirelease.Emoji;
import com.sqk.emojirelease.EmojiUtil;
import com.sqk.emojirelease.FaceFragment;
import com.tencent.TIMConversationType;
import com.tencent.TIMFriendshipManager;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageStatus;
import com.tencent.TIMUserProfile;
import com.tencent.TIMValueCallBack;
import com.ixvalia.yueme.Chat.adapter.ChatAdapter;
import com.ixvalia.yueme.Chat.event.RefreshEvent;
import com.ixvalia.yueme.Chat.model.Message;
import com.ixvalia.yueme.Chat.model.MessageFactory;
import com.ixvalia.yueme.Chat.model.TextMessage;
import com.ixvalia.yueme.Chat.presenter.ChatPresenter;
import com.ixvalia.yueme.Chat.view.viewinterface.ChatView;
import com.ixvalia.yueme.Global.presenters.BaseActivty;
import com.ixvalia.yueme.Global.presenters.HttpAsyncTask;
import com.ixvalia.yueme.Global.utils.HttpConstants;
import com.ixvalia.yueme.Global.views.OverbookingActivity;
import com.ixvalia.yueme.Global.views.customviews.JustRefreshRecyclerview;
import com.ixvalia.yueme.Global.views.customviews.PullToRefreshLayout;
import com.ixvalia.yueme.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Module:   ChatActivity
 * <p>
 * 聊天界面(对话界面)
 */
public class ChatActivity extends BaseActivty implements ChatView, View.OnClickListener, FaceFragment.OnEmojiClickListener {
    private static final String TAG = ChatActivity.class.getSimpleName();

    private LinearLayoutManager layoutManager;
    private EditText et_chat_input;
    /**
     * Peer id taken from the intent. It is also parsed as an integer for the friend check and
     * handed to the order screen.
     */
    private String identify;
    private TIMConversationType type;
    private ChatPresenter presenter;

    /**
     * Shared with the adapter and ordered oldest first. Index 0 is the anchor that a
     * pull-to-refresh uses to fetch older history.
     */
    private List<Message> messageList = new ArrayList<>();
    private ChatAdapter adapter;
    private ImageView iv_emoji;
    /**
     * Current bottom-area state. updateView compares against it so that repeated requests for the
     * same mode do nothing.
     */
    private InputMode inputMode = InputMode.NONE;
    private InputMethodManager imm;

    //表情
    private FrameLayout emoticonPanel;

    private String nickname;
    private String head_url;

    private TextView tv_send_order;

    private PullToRefreshLayout ptrl;
    private JustRefreshRecyclerview lv_content;

    /**
     * whether the peer is a friend
     */
    private boolean isFriend = false;

    /**
     * The extra keys must match the ones initData reads. The conversation type travels as a
     * Serializable enum.
     */
    public static void navToChat(Context context,
                                 String identify,
                                 TIMConversationType type,
                                 String nickname,
                                 String head_url) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("identify", identify);
        intent.putExtra("type", type);
        intent.putExtra("nickname", nickname);
        intent.putExtra("head_url", head_url);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        // Each pause publishes a global refresh event and marks this conversation read, so the
        // presenter must already exist from initData.
        super.onPause();

        //刷新
        RefreshEvent.getInstance().onRefresh();
        //已读
        presenter.readMessages();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the presenter that initData started.
        presenter.stop();
    }

    @Override
    protected void initData() {
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        identify = getIntent().getStringExtra("identify");
        // Reads back the enum that navToChat stored as a Serializable extra.
        type = (TIMConversationType) getIntent().getSerializableExtra("type");
        nickname = getIntent().getStringExtra("nickname");
        head_url = getIntent().getStringExtra("head_url");

        // identify must be a decimal integer string, because only JSONException is caught around
        // the Integer.parseInt call in checkIsFriend.
        checkIsFriend();

        // The profile is looked up only when no avatar URL was passed in. The URL reaches the
        // adapter later, from the callback.
        if (TextUtils.isEmpty(head_url)) {
            getProfiles(identify);
        }

        // The title falls back to the peer id when no nickname was given.
        settext(TextUtils.isEmpty(nickname) ? identify : nickname);

        adapter = new ChatAdapter(this, messageList, head_url);
        // Reuses the layout manager the recycler view already carries, so that manager must be a
        // LinearLayoutManager.
        layoutManager = (LinearLayoutManager) lv_content.getLayoutManager();
        lv_content.setLayoutManager(layoutManager);
        lv_content.setAdapter(adapter);
        // The presenter is created after the adapter and layoutManager because its callbacks into
        // showMessage use both.
        presenter = new ChatPresenter(this, identify, type);
        presenter.start();

        FaceFragment faceFragment = FaceFragment.Instance();
        // R.id.Container is the same view as emoticonPanel, so toggling that panel's visibility
        // shows or hides this emoji fragment.
        getSupportFragmentManager().beginTransaction().add(R.id.Container, faceFragment).commit();
    }

    @Override
    protected void setListener() {
        setBackListener(null);
        iv_emoji.setOnClickListener(this);
        tv_send_order.setOnClickListener(this);
        // Focusing the input switches to TEXT mode, which hides the emoji panel and asks for the
        // keyboard.
        et_chat_input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    updateView(InputMode.TEXT);
                }
            }
        });

        et_chat_input.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean handle = false;
                // Only the key-up of Enter is consumed. Empty input shows a toast instead of
                // sending.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_ENTER:
                            if (et_chat_input.getText().length() > 0) {
                                sendText();
                            } else {
                                Toast.makeText(ChatActivity.this, "输入框不得为空", Toast.LENGTH_LONG).show();
                            }
                            handle = true;
                            break;
                        default:
                            break;
                    }
                }
                return handle;
            }
        });

        // A touch-down on the list closes the keyboard or emoji panel. Returning false lets the
        // list still scroll.
        lv_content.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        updateView(InputMode.NONE);
                        break;
                    default:
                        break;
                }
                return false;
            }
        });

        ptrl.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // Asks for history older than the oldest shown message, or passes null when the
                // list is empty. The refresh is marked finished at once, without waiting for the
                // result.
                presenter.getMessage(messageList.size() > 0 ? messageList.get(0).getMessage() : null);
                pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {

            }
        });
    }

    @Override
    protected void initView() {
        ptrl = (PullToRefreshLayout) findViewById(R.id.refresh_view);
        lv_content = (JustRefreshRecyclerview) findViewById(R.id.lv_content);
        et_chat_input = (EditText) findViewById(R.id.et_chat_input);
        iv_emoji = (ImageView) findViewById(R.id.iv_emoji);
        emoticonPanel = (FrameLayout) findViewById(R.id.Container);
        tv_send_order = (TextView) findViewById(R.id.tv_send_order);
    }

    @Override
    protected void loadXml() {
        setContentView(R.layout.activity_chat);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    public enum InputMode {
        TEXT,
        EMOTICON,
        NONE
    }

    /**
     * check if two user is friend.
     */
    private void checkIsFriend() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("friend_id", Integer.parseInt(identify));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpAsyncTask task = new HttpAsyncTask() {
            @Override
            public void onSuccess(Object result) {
                JSONObject object = (JSONObject) result;
                try {
                    // A value of 1 means friend and any other value means not a friend. If the key
                    // is missing, the JSONException leaves isFriend unchanged.
                    int is_friend = object.getInt("is_friend");
                    if (is_friend == 1) {
                        isFriend = true;
                    } else {
                        isFriend = false;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String error) {
                showToast("当前网络差");
            }
        };
        // Up to 3 retries are allowed. A final failure only shows a toast, and isFriend keeps its
        // current value (false at first).
        task.setRetryCount(3);
        task.start(HttpConstants.NORMALPOST, HttpConstants.CHECK_IS_FRIEND, obj);
    }


    @Override
    public void showMessage(TIMMessage message) {
        // A null message only redraws the list, for example after a message status has changed.
        if (message == null) {
            adapter.notifyDataSetChanged();
        } else {
            Message mMessage = MessageFactory.getMessage(message);
            if (mMessage != null) {
                // The time header is decided against the previous last message. The first message
                // in an empty list is compared with null.
                if (messageList.size() == 0) {
                    mMessage.setHasTime(null);
                } else {
                    mMessage.setHasTime(messageList.get(messageList.size() - 1).getMessage());
                }

                // A message whose conversation has an empty peer and an Invalid type is shown as
                // failed, with the not-friend hint.
                if (TextUtils.isEmpty(message.getConversation().getPeer())
                        &&
                        (message.getConversation().getType() == TIMConversationType.Invalid)
                        ) {
                    mMessage.setDesc(getResources().getString(R.string.is_not_friend_hint));
                    mMessage.setStatus(TIMMessageStatus.SendFail.ordinal());
                }
                messageList.add(mMessage);
                adapter.notifyDataSetChanged();
                // Keeps the newest message in view.
                layoutManager.scrollToPosition(adapter.getItemCount() - 1);
            }
        }
    }

    @Override
    public void showMessage(List<TIMMessage> messages) {
        // The page arrives newest first, and each entry is inserted at index 0. For example,
        // [C,B,A] becomes [A,B,C,…older list]. C's time is compared with B and B's with A, while
        // A, the last entry, gets null. num counts the entries actually added, so scrolling to
        // num-1 shows C, the newest message of the page.
        int num = 0;

        for (int i = 0; i < messages.size(); i++) {
            TIMMessage msg = messages.get(i);
            if (msg == null || msg.status() == TIMMessageStatus.HasDeleted) {
                continue;
            }
            Message mMessage = MessageFactory.getMessage(msg);
            if (mMessage != null) {
                num++;
                if (i != messages.size() - 1) {
                    mMessage.setHasTime(messages.get(i + 1));
                    messageList.add(0, mMessage);
                } else {
                    mMessage.setHasTime(null);
                    messageList.add(0, mMessage);
                }
            }
        }

        adapter.notifyDataSetChanged();
        layoutManager.scrollToPosition(num - 1);
    }

    @Override
    public void clearAllMessage() {
        // Clearing does not notify the adapter. A later showMessage call redraws the list.
        messageList.clear();
    }

    @Override
    public void onSendMessageSuccess(TIMMessage message) {
        // A sent message is appended exactly like an incoming one.
        showMessage(message);
    }

    @Override
    public void onSendMessageFail(int code, String desc, TIMMessage message) {
        // Matches on the unique id and marks only the first match as failed. If no message
        // matches, nothing changes.
        long id = message.getMsgUniqueId();
        for (Message msg : messageList) {
            if (msg.getMessage().getMsgUniqueId() == id) {
                msg.setStatus(TIMMessageStatus.SendFail.ordinal());
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    @Override
    public void sendText() {
        // Built from the Editable, so emoji spans go along with the text. isFriend is whatever the
        // friend check has set so far. The input is cleared right after hand-off, whatever the
        // outcome.
        Message message = new TextMessage(et_chat_input.getText());
        presenter.sendMessage(message.getMessage(), isFriend);
        et_chat_input.setText("");
    }

    @Override
    public void sending() {//do nothing
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_emoji:
                // The emoji button toggles between the emoji panel and the keyboard.
                updateView(inputMode == InputMode.EMOTICON ? InputMode.TEXT : InputMode.EMOTICON);
                break;
            case R.id.tv_send_order:
                Intent intent = new Intent(this, OverbookingActivity.class);
                // The peer id is passed to the order screen under "another_id".
                intent.putExtra("another_id", identify);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    private void updateView(InputMode mode) {
        if (mode == inputMode) {
            return;
        }

        // Must run before inputMode is reassigned, because it switches on the old mode. The
        // assignment comes before requestFocus, so the focus listener's updateView(TEXT) returns
        // early instead of re-entering.
        leavingCurrentState();

        inputMode = mode;
        switch (mode) {
            case EMOTICON:
                emoticonPanel.setVisibility(View.VISIBLE);
                break;
            case TEXT:
                // The keyboard is requested only if the input actually took focus.
                if (et_chat_input.requestFocus()) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(et_chat_input, InputMethodManager.SHOW_IMPLICIT);
                }
                break;
            case NONE:
                break;
        }
    }

    private void leavingCurrentState() {
        switch (inputMode) {
            case TEXT:
                // peekDecorView can return null before the window is set up, and then hiding the
                // keyboard is skipped.
                View view = getWindow().peekDecorView();
                if (view != null) {
                    InputMethodManager imm =
                            (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                // Clearing focus lets a later tap on the input fire the focus listener again and
                // return to TEXT mode.
                et_chat_input.clearFocus();
                break;
            case EMOTICON:
                emoticonPanel.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onEmojiDelete() {

        String text = et_chat_input.getText().toString();
        // Empty input does nothing. Otherwise a synthetic DEL key-down lets the EditText apply its
        // own delete at the cursor.
        if (text.isEmpty()) {
            return;
        }
        KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
        et_chat_input.onKeyDown(KeyEvent.KEYCODE_DEL, event);
    }

    @Override
    public void onEmojiClick(Emoji emoji) {
        if (emoji != null) {
            try {
                // Converts the emoji content to an image span and appends it at the end of the
                // text, not at the cursor.
                et_chat_input.append(EmojiUtil.handlerTextToEmojiSpannable(emoji.getContent(), ChatActivity.this));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void getProfiles(String id) {
        List<String> list = new ArrayList<>();
        list.add(id);
        // Only one id is requested. Every returned profile's face URL is set on the adapter, so
        // the last one wins, and the list is redrawn so the avatars update.
        TIMFriendshipManager.getInstance().getUsersProfile(list, new TIMValueCallBack<List<TIMUserProfile>>() {
            @Override
            public void onError(int code, String desc) {
                Log.e(TAG, "getFriendsProfile failed: " + code + " " + desc);
            }

            @Override
            public void onSuccess(List<TIMUserProfile> timUserProfiles) {
                Log.e(TAG, "getFriendsProfile succ");
                for (TIMUserProfile p : timUserProfiles) {
                    adapter.setHead_url(p.getFaceUrl());
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }
}
