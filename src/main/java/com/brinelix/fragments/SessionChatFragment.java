package com.brinelix.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brinelix.fcc.Chat;
import com.brinelix.fcc.ChatListener;
import com.brinelix.fcc.ChatMessage;
import com.brinelix.fcc.Session;
import com.brinelix.fcc.SessionClient;
import com.openscape.oswebcollab.R;

import app.main.chat.ChatMessageAdapter;
import app.util.AppUtils;
import app.session.ui.SessionFragment;

import java.util.ArrayList;

/**
 * Fragment that encapsulates the chat UI. The fragment displays the history and
 * sends messages. The fragment receives instances of the {@link Session}
 * through {@link SessionFragment}
 */
public class SessionChatFragment extends SessionFragment implements TextView.OnEditorActionListener, ChatListener
{
	public Chat chat = null;
	public ChatMessageAdapter messageAdapter;
	public EditText messageInput = null;
	public boolean chatAllowed = false;


	@Override
	public void unbindSession()
	{
		Log.i("FVSessionChatFragment", "resetSessionBinder()");
		if (chat != null)
		{
			// The listener is removed before the reference is dropped so no messages arrive after
			// unbinding.
			chat.getListener().removeListener(this);
			chat = null;
		}
		binder = null;
	}

	@Override
	public void onSessionBound()
	{
		// binder must be set before this call; unbindSession clears it.
		this.chat = binder.service.chat;
		if (chat == null)
		{
			Log.w("FVSessionChatFragment", "this.chat == null");
			return;
		}
		Session session = getSession();
		if (session != null)
		{
			// Sets chatAllowed before the history is shown, so the input state matches the client.
			onClientChanged(session.getMyClient());
		}

		// The existing history is added first, then the listener, so later messages come through
		// onChatMessageReceived. messageAdapter must already exist; it is emptied first, since a
		// rebind after a pause finds it still holding the history.
		messageAdapter.clear();
		ArrayList<ChatMessage> currentMessages = chat.getMessages();
		Log.i("FVSessionChatFragment", "currentMessages:" + currentMessages);
		for (int i = 0; i < currentMessages.size(); ++i)
		{
			messageAdapter.add(currentMessages.get(i));
		}

		chat.getListener().addListener(this);
	}

	@Override
	public void onClientChanged(SessionClient client)
	{
		// A null client keeps the previous chatAllowed value.
		if (client != null)
		{
			chatAllowed = client.isChatAllowed();
		}

		// Before the view exists only the flag is kept; onCreateView applies it to the new input.
		if (messageInput != null)
		{
			messageInput.setEnabled(chatAllowed);

			if (chatAllowed)
			{
				messageInput.setHint(R.string.chat_input_hint);
			}
			else
			{
				messageInput.setHint("");
			}
		}
	}

	@Override
	public void onChatMessageReceived(final ChatMessage chatMsg)
	{
		// Chat callbacks may arrive off the UI thread, so adapter changes are posted to it.
		getActivity().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				messageAdapter.add(chatMsg);

			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		Log.i("FVSessionChatFragment", "onCreateView");

		// Inflate the chat layout with the chat theme applied
		inflater = inflater.cloneInContext(new ContextThemeWrapper(getActivity(), R.style.ChatFragment));

		View chatView = inflater.inflate(R.layout.fragment_session_chat, container, false);


		messageAdapter = new ChatMessageAdapter(getActivity(), 0);
		ListView msgListView = (ListView) chatView.findViewById(R.id.listView1);
		msgListView.setAdapter(messageAdapter);

		// Input Text
		messageInput = (EditText) chatView.findViewById(R.id.editText1);
		messageInput.setOnEditorActionListener(this);
		messageInput.setEnabled(chatAllowed);

		return chatView;
	}

	@Override
	public void onDestroyView()
	{
		Activity activity = getActivity();
		if (activity != null)
		{
			if (messageInput != null)
			{

				AppUtils.hideKeyboard(activity.getApplicationContext(), messageInput);

			}
		}

		super.onDestroyView();
	}

	/**
	 * Implementation of the interface TextView.OnEditorActionListener Handles
	 * the input of the chat
	 */
	@Override
	public boolean onEditorAction(TextView textView, int actionId, KeyEvent event)
	{
		Log.i("FVSessionChatFragment", "onEditorAction, actionId:" + actionId + " event:" + event);
		// IME_ACTION_SEND sends, and so does a plain Enter key reported as IME_NULL. The Enter key
		// comes twice, down and up: the down sends, the up is only consumed.
		boolean handled = actionId == EditorInfo.IME_ACTION_SEND;
		if (!handled)
		{
			if (actionId == EditorInfo.IME_NULL)
			{
				handled = event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
				if (handled && event.getAction() != KeyEvent.ACTION_DOWN)
				{
					return true;
				}
			}
		}

		if (handled)
		{
			Log.i("FVSessionChatFragment", "actionId == EditorInfo.IME_ACTION_SEND");
			if (chat == null)
			{
				Log.e("FVSessionChatFragment", "chat == null");
				// Returning false leaves the typed text in place when no chat is bound.
				return false;
			}
			chat.send(textView.getText().toString());
			// The field is cleared only after send has been called.
			textView.setText("");
			return true;
		}
		//for other events
		return false;
	}


}
