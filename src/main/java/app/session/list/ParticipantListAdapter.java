/*
 * Keeps session participants in three groups by permission level and shows them as one flat list
 * in an Android list widget. addParticipant and removeParticipant change the groups and then call
 * every registered DataSetObserver, so the widget reads getCount, getItem and getView again. A
 * flat position runs through group 0, then group 1, then group 2. Within a group, rows follow
 * ascending participant id, because each group is a TreeMap keyed by id. getView reuses a
 * passed-in row or inflates a themed one, then fills in the name, the control and sharing icons
 * and the role icon.
 */
package app.session.list;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.brinelix.fcc.SessionClient;
import com.openscape.oswebcollab.R;

import java.util.ArrayList;
import java.util.TreeMap;

public class ParticipantListAdapter implements ListAdapter
{
	/**
	 * The list index is permission minus one. Each map is keyed by participant id, so its keys
	 * iterate in ascending order.
	 */
	public ArrayList<TreeMap<Integer, SessionClient>> participantGroups = new ArrayList<TreeMap<Integer, SessionClient>>(3);
	public ArrayList<DataSetObserver> observers = new ArrayList<DataSetObserver>();

	/**
	 * Each of the three arrays holds seven icons. getView picks one by participant id modulo 7, so
	 * ids with the same remainder get the same icon.
	 */
	public static final int[] masterRoleIcons = new int[]{
				R.drawable.participant_role_master_0,
				R.drawable.participant_role_master_1,
				R.drawable.participant_role_master_2,
				R.drawable.participant_role_master_3,
				R.drawable.participant_role_master_4,
				R.drawable.participant_role_master_5,
				R.drawable.participant_role_master_6,
	};

	public static final int[] activeRoleIcons = new int[]{
				R.drawable.participant_role_active_0,
				R.drawable.participant_role_active_1,
				R.drawable.participant_role_active_2,
				R.drawable.participant_role_active_3,
				R.drawable.participant_role_active_4,
				R.drawable.participant_role_active_5,
				R.drawable.participant_role_active_6,
	};

	public static final int[] inactiveRoleIcons = new int[]{
				R.drawable.participant_role_passive_0,
				R.drawable.participant_role_passive_1,
				R.drawable.participant_role_passive_2,
				R.drawable.participant_role_passive_3,
				R.drawable.participant_role_passive_4,
				R.drawable.participant_role_passive_5,
				R.drawable.participant_role_passive_6,
	};

	public Context context;

	public ParticipantListAdapter(Context context)
	{
		super();
		this.context = context;
		// one group per permission level
		for (int i = 0; i < 3; ++i)
		{
			// Index i holds the participants whose permission is i + 1, which matches the lookup
			// in addParticipant.
			participantGroups.add(i, new TreeMap<Integer, SessionClient>());
		}
	}

	public void addParticipant(SessionClient client)
	{
		Log.i("ClientListAdapter", "add, id:" + client.getId());
		// Permission must be 1 to 3, or get() throws IndexOutOfBoundsException. Adding an id that
		// is already in that group replaces its entry.
		participantGroups.get(client.getPermission() - 1).put(client.getId(), client);
		notifyObservers();
	}

	public boolean removeParticipant(int id)
	{
		TreeMap<Integer, SessionClient> target = null;
		// Checks the groups in order and stops at the first one holding the id. Returns false when
		// no group has it.
		for (int i = 0; i < 3; ++i)
		{
			if (participantGroups.get(i).containsKey(id))
			{
				target = participantGroups.get(i);
				break;
			}
		}
		if (target == null)
			return false;
		if (target.remove(id) != null)
		{
			notifyObservers();
			return true;
		}

		return false;
	}

	public final void notifyObservers()
	{
		for (int i = 0; i < observers.size(); ++i)
			observers.get(i).onChanged();
	}

	@Override
	public boolean areAllItemsEnabled()
	{
		return true;
	}

	@Override
	public int getCount()
	{
		int count = 0;
		// The sum of the three group sizes is the number of rows the widget shows.
		for (int i = 0; i < participantGroups.size(); ++i)
		{
			count += participantGroups.get(i).size();
		}
		return count;
	}

	@Override
	public Object getItem(int position)
	{
		Log.i("ClientListAdapter", "getItem, position:" + position
				+ " count0:" + participantGroups.get(0).size()
				+ " count1:" + participantGroups.get(1).size()
				+ " count2:" + participantGroups.get(2).size());
		// offset drops by each skipped group's size, so position + offset is the index inside the
		// current group. Example: with group sizes 2, 3 and 1 and position 4, group 0 fails (2 > 4
		// is false) and offset becomes -2. Group 1 then has 3 > 2, so the third key of group 1 is
		// returned.
		int offset = 0;
		for (int indGroup = 0; indGroup < participantGroups.size(); ++indGroup)
		{
			TreeMap<Integer, SessionClient> curGroup = participantGroups.get(indGroup);
			if (curGroup.size() > position + offset)
			{
				Log.i("ClientListAdapter", "success, position+offset:" + (position + offset));
				Log.i("ClientListAdapter", "success, indGroup:" + indGroup);
				// A TreeMap key set converts to an array in ascending order, so keys[index] is the
				// index-th smallest id. The keys are copied on every call.
				Object[] keys = curGroup.keySet().toArray();
				SessionClient result = curGroup.get(keys[position + offset]);
				Log.i("ClientListAdapter", "success, result:" + result);
				return result;
			}
			offset -= curGroup.size();
		}
		// Reached when position is at or past getCount().
		Log.i("ClientListAdapter", "getItem --> null, position:" + position);
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		Log.i("ClientListAdapter", "getItemId, position:" + position);
		// position must be below getCount(), since the id is read from the participant that
		// getItem returns.
		SessionClient client = (SessionClient) getItem(position);
		Log.i("ClientListAdapter", "getItemId, client:" + client);
		return client.getId();
	}

	@Override
	public int getItemViewType(int position)
	{
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View rootView = convertView;
		// Inflates only when no recycled row is given. A reused row keeps its old state, so both
		// branches below set the visibility of the two status icons.
		if (rootView == null)
		{
			LayoutInflater inflater = LayoutInflater.from(context);

			// Inflate the session participant list item layout and resolve all views
			Context wrappedContext = new ContextThemeWrapper(context, R.style.ChatFragment);
			// Inflating through a clone bound to the wrapped context applies the ChatFragment
			// style to the row. Passing attachToRoot as false leaves it to the list to attach the
			// row.
			inflater = inflater.cloneInContext(wrappedContext);

			rootView = inflater.inflate(R.layout.item_session_participant, parent, false);
		}

		SessionClient data = (SessionClient) getItem(position);

		TextView nameView = (TextView) rootView.findViewById(R.id.comment);
		View controlStatusParticipantView = rootView.findViewById(R.id.image_controlling);
		View shareStatusParticipantView = rootView.findViewById(R.id.image_sharing);
		View roleIcon = rootView.findViewById(R.id.image_role);

		// apply the participant data to the view layout
		if (data != null)
		{
			nameView.setText(data.getName());

			// show/hide the control status icon
			if (data.isCanControlDesktop())
			{
				controlStatusParticipantView.setVisibility(View.VISIBLE);
				int drawableId = data.isControlling() ? R.drawable.participant_controlling_on : R.drawable.participant_controlling_off;
				controlStatusParticipantView.setBackgroundResource(drawableId);
			}
			else
			{
				// INVISIBLE, unlike GONE, keeps the icon's layout space, so the rows stay aligned.
				controlStatusParticipantView.setVisibility(View.INVISIBLE);
			}

			// show/hide the sharing status icon
			if (data.isCanShareDesktop())
			{
				shareStatusParticipantView.setVisibility(View.VISIBLE);
				int drawableId = data.isSharingDesktop() ? R.drawable.participant_sharing_on : R.drawable.participant_sharing_off;
				shareStatusParticipantView.setBackgroundResource(drawableId);
			}
			else
			{
				shareStatusParticipantView.setVisibility(View.INVISIBLE);
			}

			// Example: id 15 gives 15 % 7 = 1, which selects the second icon. The master icon wins
			// over the active one, and inactive is used only when the participant is neither.
			int roleIconIndex = data.getId() % 7;
			roleIcon.setBackgroundResource(data.isMaster()
					? masterRoleIcons[roleIconIndex]
					: data.isActive() ? activeRoleIcons[roleIconIndex] : inactiveRoleIcons[roleIconIndex]);
		}
		else
		{
			// if we got no data set the text to indicate the user what the problem is
			nameView.setText(context.getText(R.string.session_participants_no_data));
			controlStatusParticipantView.setVisibility(View.INVISIBLE);
			shareStatusParticipantView.setVisibility(View.INVISIBLE);
		}
		return rootView;

	}

	@Override
	public int getViewTypeCount()
	{
		return 1;
	}

	@Override
	public boolean hasStableIds()
	{
		// Stable ids rely on getItemId returning the participant id, which stays with the same
		// participant.
		return true;
	}

	@Override
	public boolean isEmpty()
	{
		return getCount() == 0;
	}

	@Override
	public boolean isEnabled(int position)
	{
		return true;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer)
	{
		// Registering the same observer twice adds it twice, so it is called twice per change.
		// Unregistering removes one occurrence.
		observers.add(observer);

	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer)
	{
		observers.remove(observer);
	}
}
