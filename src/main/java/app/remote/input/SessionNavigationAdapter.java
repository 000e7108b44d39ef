/*
 * Supplies the navigation drawer list from a list of numeric item ids, turning each id into a
 * label and a left icon. Ids 0 to 3 map to participants, chat, communication and desktop, each
 * with its own selected-state drawable. Id 4 maps to the exit label with the default drawable.
 * Positions outside the list give a null label and id -1, and only one data set observer is kept
 * at a time.
 */
package app.remote.input;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.brinelix.EnabledModules;
import com.openscape.oswebcollab.R;

import java.util.ArrayList;

public class SessionNavigationAdapter implements ListAdapter {

    public final Context context;
    public DataSetObserver dataSetObserver;

    public EnabledModules modules = new EnabledModules();
    /**
     * Position order in the drawer; each entry doubles as the row's stable id, and getView uses
     * the same value to pick the icon.
     */
    public ArrayList<Long> itemIds = new ArrayList<>();

    public SessionNavigationAdapter(Context ctx) {

        context = ctx;
    }

    @Override
    public String getItem(int position) {

        if(position < 0 || position >= itemIds.size())
            return null;

        int item = itemIds.get(position).intValue();

        // Example: with itemIds [0, 3, 4], position 1 reads id 3 and returns the desktop string;
        // an unknown id such as 7 returns null.
        switch(item) {
            case 0:
                return context.getString(R.string.session_navigation_participants);

            case 3:
                return context.getString(R.string.session_navigation_desktop);

            case 1:
                return context.getString(R.string.session_navigation_chat);

            case 2:
                return context.getString(R.string.session_navigation_communication);

            case 4:
                return context.getString(R.string.session_navigation_exit);
            default:
                return null;
        }
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Reuses a recycled row when one is given; the layout's root must be a TextView, since it
        // is cast directly.
        if(convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_navigation, parent, false);
        }

        TextView navigationItem = ((TextView) convertView);
        navigationItem.setText(getItem(position));

        // An out-of-range position yields -1 here and so gets the default drawable.
        long itemId = getItemId(position);

        // anything without its own icon falls back to the default drawable
        navigationItem.setCompoundDrawablesWithIntrinsicBounds(
                itemId == 1L ? R.drawable.item_navigation_selected_chat :
                        itemId == 0L ? R.drawable.item_navigation_selected_participant :
                                itemId == 2L ? R.drawable.item_navigation_selected_communication :
                                        itemId == 3L ? R.drawable.item_navigation_selected_desktop :
                                                R.drawable.item_navigation_default, 0, 0, 0
        );

        // A color state list lets the text color change with the row's view state.
        navigationItem.setTextColor(context.getResources().getColorStateList(R.color.item_navigation_selected));

        return convertView;
    }

    @Override
    public long getItemId(int position) {

        if(position < 0 || position >= itemIds.size())
            return -1;

        return itemIds.get(position).longValue();
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public boolean isEmpty() {
        return itemIds.isEmpty();
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    /**
     * Replaces any earlier observer; unregister clears it whatever observer is passed.
     */
    @Override
    public void registerDataSetObserver(DataSetObserver dataSetObserver) {
        this.dataSetObserver = dataSetObserver;
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver dataSetObserver) {
        this.dataSetObserver = null;
    }

    @Override
    public int getCount() {
        return itemIds.size();
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }
}
