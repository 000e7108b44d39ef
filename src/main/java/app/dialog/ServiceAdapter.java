/*
 * Lists RemoteService entries in a RecyclerView and forwards a tapped service, with the tapped
 * view, to an ExplorerListener. Each row's binding gets both the service and its view holder, the
 * holder acting as presenter, so binding expressions can reach the holder's context and its
 * findParamValue parser. The services list starts empty and is filled by callers; binding and
 * clicks read it by position.
 */
package app.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.brinelix.manager.model.RemoteService;
import com.openscape.oswebcollab.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import app.ui.binding.ServiceDetailBinding;
import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class ServiceAdapter extends RecyclerView.Adapter {
    public final Context context;

    public final ExplorerListener listener;

    public final ArrayList<RemoteService> services;

    @Override
    public int getItemCount() {
        return this.services.size();
    }

    public ServiceAdapter(Context context, ExplorerListener explorerListener) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(explorerListener, "listener");
        this.context = context;
        this.listener = explorerListener;
        this.services = new ArrayList<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        Intrinsics.checkParameterIsNotNull(viewGroup, "parent");
        ViewDataBinding binding = DataBindingUtil.inflate(LayoutInflater.from(viewGroup.getContext()), R.layout.rm_list_service_entry, viewGroup, false);
        Intrinsics.checkExpressionValueIsNotNull(binding, "DataBindingUtil.inflate(…ice_entry, parent, false)");
        return new ServiceViewHolder((ServiceDetailBinding) binding);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Intrinsics.checkParameterIsNotNull(holder, "holder");
        RemoteService service = this.services.get(position);
        Intrinsics.checkExpressionValueIsNotNull(service, "services[position]");
        ServiceViewHolder viewHolder = (ServiceViewHolder) holder;
        ServiceDetailBinding serviceDetailBinding = viewHolder.binding;
        serviceDetailBinding.setService(service);
        serviceDetailBinding.setPresenter(viewHolder);
        // Applies the new service and presenter at once, so a recycled row does not draw the
        // previous service's values for a frame.
        serviceDetailBinding.executePendingBindings();
    }

    public final class ServiceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final ServiceDetailBinding binding;

        public ServiceViewHolder(ServiceDetailBinding serviceDetailBinding) {
            super(serviceDetailBinding.getRoot());
            this.binding = serviceDetailBinding;
            serviceDetailBinding.getRoot().setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            Intrinsics.checkParameterIsNotNull(view, "view");
            // Reads the list at the holder's current position when tapped, so the listener gets
            // the service now at that row, not one captured at bind time.
            RemoteService service = ServiceAdapter.this.services.get(getAdapterPosition());
            Intrinsics.checkExpressionValueIsNotNull(service, "services[adapterPosition]");
            listener.onServiceClick(service, view);
        }

        public final Context getContext() {
            return itemView.getContext();
        }

        // Reads "key=value" lines and returns the value for the given key, or an empty string
        public final String findParamValue(String params, String key) {
            // Splits on newline only, so a line ending in a carriage return keeps that character
            // inside its value.
            List lines = StringsKt.split(params, new String[]{"\n"}, false, 0);
            // Sizes the map from the line count through mapCapacity, and raises anything under 16
            // to 16.
            int capacity = MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(lines, 10));
            if (capacity < 16) {
                capacity = 16;
            }
            LinkedHashMap linkedHashMap = new LinkedHashMap(capacity);
            Iterator it = lines.iterator();
            while (it.hasNext()) {
                List parts = StringsKt.split((String) it.next(), new String[]{"="}, false, 0);
                // Only the text between the first and second '=' is kept: "mode=a=b" gives key
                // "mode" and value "a". A line without '=' maps to an empty value.
                Pair pair = parts.size() > 1 ? new Pair(parts.get(0), parts.get(1)) : new Pair(parts.get(0), "");
                // Duplicate keys overwrite, so the last line with a given key wins. The map is
                // rebuilt on every call, which costs one pass over all lines per lookup.
                linkedHashMap.put(pair.getFirst(), pair.getSecond());
            }
            String value = (String) linkedHashMap.get(key);
            return value != null ? value : "";
        }
    }
}
