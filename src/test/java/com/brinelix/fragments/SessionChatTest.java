/*
 * Exercises SessionChatFragment inside a joined SessionActivity. Setup hosts a session whose
 * history already holds one message from client 1, joins through SessionCommunicationTest.join,
 * and selects drawer item 1, which yields the chat fragment. Tests type into messageInput and
 * compare the adapter's rows with the host's chatHistory. sent subtracts the setup message, so it
 * counts only what a test sent.
 */
package com.brinelix.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brinelix.AppHost;
import com.brinelix.activities.SessionActivity;
import com.brinelix.fcc.ChatMessage;
import com.brinelix.fcc.Session;
import com.brinelix.standin.EngineServer;
import com.openscape.oswebcollab.R;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Chat in a session joined on the stand-in server (issue 8). */
@RunWith(RobolectricTestRunner.class)
public class SessionChatTest {
  private EngineServer.HostedSession hosted;
  private ActivityController<SessionActivity> controller;
  private SessionChatFragment chat;
  private EditText input;

  @Before
  public void joinAndOpenTheChat() {
    AppHost.reset();
    hosted = EngineServer.host(4711, "Host");
    // Posted before the join, so the client must receive it as history.
    hosted.chat(1, "Welcome");
    controller = SessionCommunicationTest.join(4711, "Ann");
    controller.get().navigationDrawer.selectItem(1, true);
    AppHost.settle();
    chat = (SessionChatFragment) controller.get().currentFragment;
    input = chat.messageInput;
  }

  private int sent() {
    // The minus one removes the message posted in setup.
    return hosted.chatHistory().size() - 1;
  }

  @Test
  public void showsTheHistoryAndWhatArrivesAndSends() {
    hosted.chat(1, "Hello Ann");
    AppHost.settle();
    input.setText("Hi all");
    // The IME send action sends the text and clears the input.
    input.onEditorAction(EditorInfo.IME_ACTION_SEND);
    AppHost.settle();

    assertEquals("", input.getText().toString());
    List<ChatMessage> server = hosted.chatHistory();
    // The host stores the message third, after the two from client 1, under the joining name.
    assertEquals("Ann: Hi all", server.get(2).getSender() + ": " + server.get(2).getMessage());
    assertEquals(3, chat.messageAdapter.getCount());
    assertEquals("Welcome", chat.messageAdapter.getItem(0).getMessage());
    assertEquals("Hello Ann", chat.messageAdapter.getItem(1).getMessage());
    // The own message is flagged isMyself. Its sender view is end-aligned, while another client's
    // text is start-aligned.
    assertTrue(chat.messageAdapter.getItem(2).isMyself());
    ListView list = chat.getView().findViewById(R.id.listView1);
    View mine = chat.messageAdapter.getView(2, null, list);
    TextView sender = mine.findViewById(R.id.chat_sender);
    assertEquals("Ann", sender.getText().toString());
    assertEquals(Gravity.END, sender.getGravity() & Gravity.END);
    View theirs = chat.messageAdapter.getView(1, null, list);
    assertEquals("Hello Ann", ((TextView) theirs.findViewById(R.id.chat_text)).getText().toString());
    assertEquals(Gravity.START, ((TextView) theirs.findViewById(R.id.chat_text)).getGravity() & Gravity.START);
  }

  @Test
  public void sendsOnTheSendActionAndEnterOnly() {
    input.setText("one");
    // A hardware enter, down then up, sends exactly once.
    input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
    assertEquals(1, sent());
    assertEquals("", input.getText().toString());

    input.setText("two");
    // The done action and other keys return false and send nothing.
    assertFalse(chat.onEditorAction(input, EditorInfo.IME_ACTION_DONE, null));
    assertFalse(chat.onEditorAction(input, EditorInfo.IME_NULL,
        new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SPACE)));
    assertEquals(1, sent());

    // paused, the fragment holds no chat: nothing is sent and the text stays
    controller.pause();
    assertFalse(chat.onEditorAction(input, EditorInfo.IME_ACTION_SEND, null));
    assertEquals(1, sent());
    assertEquals("two", input.getText().toString());
  }

  @Test
  public void theInputFollowsWhetherTheClientMayChat() {
    assertTrue(input.isEnabled());
    assertEquals("Write a message", input.getHint().toString());

    // Without CHAT_PERMISSION the input is disabled and its hint cleared. The change is checked
    // only after aSecondLater's extra second.
    hosted.communicationPermissions(SessionCommunicationTest.ME,
        Session.VIDEO_PERMISSION | Session.AUDIO_PERMISSION);
    SessionCommunicationTest.aSecondLater();
    assertFalse(input.isEnabled());
    assertEquals("", input.getHint().toString());

    // Restoring CHAT_PERMISSION re-enables the input and brings the hint back.
    hosted.communicationPermissions(SessionCommunicationTest.ME, Session.CHAT_PERMISSION);
    SessionCommunicationTest.aSecondLater();
    assertTrue(input.isEnabled());
    assertEquals("Write a message", input.getHint().toString());
  }
}
