/*
 * Shows grievance records as a searchable RecyclerView list and starts a follow-up action from
 * each row. The adapter holds two lists: contactList is the full set, and contactListFiltered is
 * what binding, counting and clicks read. The two lists start as the same list object. getFilter
 * builds a narrowed list on a worker thread, and publishResults swaps it in on the main thread.
 * Tapping a row opens FullDetailsActivity with the record's fields, the dial button opens the
 * phone dialer, and the navigate button opens a maps URL for the stored coordinates.
 */
package com.garverel.airtech.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.garverel.airtech.R;
import com.garverel.airtech.activities.FullDetailsActivity;
import com.garverel.airtech.model.ApplyMccmodel;
import com.garverel.airtech.utils.Helper;

import java.util.ArrayList;
import java.util.List;

public class ApplyMccAdapter extends RecyclerView.Adapter<ApplyMccAdapter.MyViewHolder> implements Filterable {
    private Context context;
    private List<ApplyMccmodel> contactList;
    private List<ApplyMccmodel> contactListFiltered;
    private ContactsAdapterListener listener;
    public ApplyMccAdapter(Context context, List<ApplyMccmodel> contactList, ContactsAdapterListener listener) {
        this.context = context;
        this.listener = listener;
        this.contactList = contactList;
        // Starts as the same list as contactList, so the unfiltered view costs no copy; an empty
        // query later sets it back to this same object.
        this.contactListFiltered = contactList;
    }
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.mccitem, parent, false);
        return new MyViewHolder(itemView);
    }
    public class MyViewHolder extends RecyclerView.ViewHolder {
        /**
         * Views are looked up once per holder here so that binding only sets their text.
         */
        public TextView tkno, phno,canno,date,status,address;
        Button dial,navigate;
        public MyViewHolder(View itemView) {
            super(itemView);
            phno =itemView.findViewById(R.id.phno);
            tkno = itemView.findViewById(R.id.tkno);
            address = itemView.findViewById(R.id.address);
            date = itemView.findViewById(R.id.date);
            canno = itemView.findViewById(R.id.canno);
            status = itemView.findViewById(R.id.status);
            dial = itemView.findViewById(R.id.call);
            navigate = itemView.findViewById(R.id.navigate);
            itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // send selected contact in callback
                    listener.onContactSelected(contactListFiltered.get(getAdapterPosition()));

                }
            });
        }
    }
    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
       // Reads from the filtered list, so position 0 is the first match of the current search, not
       // the first record overall.
       final ApplyMccmodel model = contactListFiltered.get(position);
        holder.tkno.setText(model.getTokenno());
        holder.phno.setText(model.getMobileno());
        holder.address.setText(model.getAddress());
        holder.canno.setText(model.getCanno());
        holder.date.setText(model.getDate());
        holder.status.setText(model.getGrievstatus());

        // Each extra key is the name FullDetailsActivity must use to read the value back; renaming
        // a key on one side only loses that field.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(context, FullDetailsActivity.class);
                i.putExtra("tokenno", model.getTokenno());
                i.putExtra("canno", model.getCanno());
                i.putExtra("mobileno", model.getMobileno());
                i.putExtra("date", model.getDate());
                i.putExtra("complaint", model.getComplaintdesc());
                i.putExtra("lat", model.getLatitude());
                i.putExtra("lng", model.getLongitude());
                i.putExtra("address", model.getAddress());
                i.putExtra("grievid", model.getGrievence());
                i.putExtra("reason", model.getReason());
                i.putExtra("status", model.getGrievstatus());
                context.startActivity(i);
            }
        });
        holder.dial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_DIAL with a tel: URI opens the dialer with the number filled in but does
                // not place the call.
                Intent i = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+model.getMobileno()));
                context.startActivity(i);
            }
        });

        holder.navigate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Needs more than three characters in both coordinates before building the maps
                // link, so values such as "" or "0" show a toast instead; "17.385" (6 characters)
                // passes.
                if(model.getLatitude().length()>3 && model.getLongitude().length()>3) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?daddr="+model.getLatitude()+","+model.getLongitude()));
                    context.startActivity(intent);
                }else{
                    Helper.showToast(context,"No LAT LNG Found");
                }
            }
        });
    }
    @Override
    public int getItemCount() {
        // Counts the filtered list, so an empty search result shows zero rows.
        return contactListFiltered.size();
    }
    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                List<ApplyMccmodel> filtered;
                if (charString.isEmpty()) {
                    filtered = contactList;
                } else {
                    List<ApplyMccmodel> filteredList = new ArrayList<>();
                    for (ApplyMccmodel row : contactList) {
                        // The token number is matched case-insensitively, and the mobile number by
                        // a plain substring of the raw query. For example, query "ab" matches
                        // token "TKAB12", and "98" matches any mobile number containing "98".
                        if (row.getTokenno().toLowerCase().contains(charString.toLowerCase()) || row.getMobileno().contains(charSequence)) {
                            filteredList.add(row);
                        }
                    }
                    filtered = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                // This runs on a worker thread, so the new list is only returned in the results;
                // publishResults assigns it on the main thread.
                filterResults.values = filtered;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Runs on the main thread, so replacing the list here and then calling
                // notifyDataSetChanged keeps the count and bound rows in step.
                contactListFiltered = (ArrayList<ApplyMccmodel>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }
    /**
     * Implemented by the screen that owns the adapter to receive the record behind a tapped row.
     */
    public interface ContactsAdapterListener {
        void onContactSelected(ApplyMccmodel contact);
    }
}
