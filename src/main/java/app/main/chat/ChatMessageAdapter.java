/*
 * Binds one ChatMessage per row into item_chat_message and reuses recycled rows; each call refills
 * and realigns all three views, so nothing from an earlier message survives in a reused row.
 */
package app.main.chat;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.brinelix.fcc.ChatMessage;
import com.openscape.oswebcollab.R;

import java.util.Date;

/**
 * Chat history rows: sender, time and text of each message, oldest first. Own messages are aligned
 * to the end, those of others to the start.
 */
public class ChatMessageAdapter extends ArrayAdapter<ChatMessage> {

    public ChatMessageAdapter(Context context, int resource) {
        super(context, resource);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflated with the list's context, so the rows take the theme the chat fragment gave it.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_message, parent, false);
        }

        // Rows follow the adapter's item order; the adapter does no sorting of its own.
        ChatMessage message = getItem(position);

        TextView sender = (TextView) convertView.findViewById(R.id.chat_sender);
        TextView time = (TextView) convertView.findViewById(R.id.chat_time);
        TextView text = (TextView) convertView.findViewById(R.id.chat_text);

        sender.setText(message.getSender());
        // getTimeStamp is read as milliseconds since the epoch and shown in the device's 12- or
        // 24-hour time format.
        time.setText(DateFormat.getTimeFormat(getContext()).format(new Date(message.getTimeStamp())));
        text.setText(message.getMessage());

        // Set on every call, not just on inflation, because a recycled row may hold a message from
        // the other side.
        int gravity = message.isMyself() ? Gravity.END : Gravity.START;
        sender.setGravity(gravity);
        time.setGravity(gravity);
        text.setGravity(gravity);

        return convertView;
    }
}
