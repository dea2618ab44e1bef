/*
 * Lists areas for preventive maintenance, colouring each card by its status and opening
 * PreventiveUploadActivity for a tapped area. Status "True" marks an area green and disables its
 * row. Status "False" marks it red and enables the row. The list is shown as given, with no
 * filtering, and the Context passed in is used both to read colours and to start the activity.
 */
package com.garverel.airtech.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garverel.airtech.R;
import com.garverel.airtech.activities.PreventiveUploadActivity;
import com.garverel.airtech.model.Areastatus;

import java.util.List;

public class PreventivelistAdapter extends RecyclerView.Adapter<PreventivelistAdapter.MyViewHolder> {
    private List<Areastatus> samplelist;
    Context context;
    public PreventivelistAdapter(Context ctx,List<Areastatus> samplelist) {
        this.context = ctx;
        this.samplelist = samplelist;
    }
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.arealistitem, parent, false);
        return new MyViewHolder(itemView);
    }
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView areaname;
        CardView card;
        public MyViewHolder(View itemView) {
            super(itemView);
            areaname =itemView.findViewById(R.id.areaname);
            card = itemView.findViewById(R.id.card);
        }
    }
    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final Areastatus area = samplelist.get(position);
        holder.areaname.setText(area.getAreaname());
        // The status comparison ignores case, so "TRUE" and "true" are treated the same. Any other
        // value leaves the colour and enabled state that the recycled view last had.
        if(area.getStatus().equalsIgnoreCase("True")) {
            holder.card.setCardBackgroundColor(context.getResources().getColor(R.color.green));
            // A disabled view does not perform clicks, so areas marked done do not open the upload
            // screen.
            holder.itemView.setEnabled(false);
        }else if(area.getStatus().equalsIgnoreCase("False")) {
            holder.card.setCardBackgroundColor(context.getResources().getColor(R.color.red));
            holder.itemView.setEnabled(true);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The upload screen receives the area's name and code under the keys "areaname"
                // and "areacode".
                Intent i = new Intent(context, PreventiveUploadActivity.class);
                i.putExtra("areaname", area.getAreaname());
                i.putExtra("areacode", area.getAreacode());
                context.startActivity(i);
            }
        });
    }
    @Override
    public int getItemCount() {
        return samplelist.size();
    }
}
