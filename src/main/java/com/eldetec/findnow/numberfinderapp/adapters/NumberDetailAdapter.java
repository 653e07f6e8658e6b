/*
 * Shows the individual entries for one number, one row per Header, each with a formatted date,
 * either a duration or an SMS direction, and a type icon and label. The list given to the
 * constructor is kept by reference, not copied. Every row uses the numberdet_layout_item layout
 * and a CallDetailViewHolder, so onCreateViewHolder ignores viewType and onBindViewHolder casts
 * every holder to that class.
 */
package com.eldetec.findnow.numberfinderapp.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.eldetec.findnow.numberfinderapp.R;
import com.eldetec.findnow.numberfinderapp.model.Header;
import com.eldetec.findnow.numberfinderapp.utils.TimeFormatUtils;
import com.eldetec.findnow.numberfinderapp.viewholders.CallDetailViewHolder;

import java.util.List;

/**
 * Lists the individual call and SMS entries for one number. Each Header supplies the date, the
 * duration and the type code.
 */
public class NumberDetailAdapter extends RecyclerView.Adapter {

    /**
     * The caller's own list, so its changes appear only when rows are rebound. A null list counts
     * as empty in getItemCount.
     */
    private List<Header> items;

    private Context context;


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {

        // The cast holds because onCreateViewHolder creates nothing but CallDetailViewHolder.
        CallDetailViewHolder detailViewHolder = (CallDetailViewHolder) holder;
        bindDetailViewHolder(detailViewHolder, pos);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
       return createDetailViewHolder(parent, viewType);

    }

        public NumberDetailAdapter(Context context,List<Header> items) {
        this.items = items;
          this.context = context;
    }

    public CallDetailViewHolder createDetailViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view;
        view = inflater.inflate(R.layout.numberdet_layout_item, parent, false);
        return new CallDetailViewHolder(view);
    }

    public void bindDetailViewHolder(CallDetailViewHolder holder, int position) {


        Header entry = items.get(position);

        // The date goes through TimeFormatUtils.formatDateTime and is set after the duration.
        String itemtime = TimeFormatUtils.formatDateTime(entry.getDate());

        // A null duration shows "00:00:00". Text starting with "-" or "conten", or text that is
        // not an int, shows blank. Anything else goes to TimeFormatUtils.formatDuration as an int,
        // e.g. "75" becomes 75.
        String time = entry.getDuration();
        if(time==null){
            holder.getCallDuration().setText("00:00:00");
        }else{

            if(time.startsWith("-")||time.startsWith("conten")){
                holder.getCallDuration().setText("");


            }else{
                try{
                    // parseInt throws NumberFormatException for text such as "1.5" or "", and the
                    // catch then shows blank.
                    holder.getCallDuration().setText(TimeFormatUtils.formatDuration(Integer.parseInt(time)));
                }catch(Exception e){
                    holder.getCallDuration().setText("");
                }


            }



        }
        holder.getCallerDate().setText(itemtime);

        String callerType = entry.getType();

            // A null type skips every icon, label and visibility change, so the row keeps what its
            // holder showed before.
            if (callerType != null) {
                // The duration is made visible first; each call branch sets it visible again, and
                // the SMS branches hide it.
                holder.getCallDuration().setVisibility(View.VISIBLE);


            // A code outside the listed ones keeps the duration visible but leaves the icon, label
            // and SMS text from the previous bind.
            if (callerType.equals("3") || callerType.equals("4")) {
                holder.getCallTypeIcon().setImageResource(R.drawable.ic_call_missed_black_24dp);
                holder.getCallerTypeText().setText("Missed Call");
                holder.getCallDuration().setVisibility(View.VISIBLE);
                holder.getSmsDate().setVisibility(View.GONE);

            } else if (callerType.equals("2")) {
                holder.getCallTypeIcon().setImageResource(R.drawable.ic_call_made_black_24dp);
                holder.getCallerTypeText().setText("Outgoing Call");
                holder.getCallDuration().setVisibility(View.VISIBLE);
                holder.getSmsDate().setVisibility(View.GONE);

            } else if (callerType.equals("1")) {
                holder.getCallTypeIcon().setImageResource(R.drawable.ic_call_received_black_24dp);
                holder.getCallerTypeText().setText("Recieved Call");

                holder.getCallDuration().setVisibility(View.VISIBLE);
                holder.getSmsDate().setVisibility(View.GONE);


            } else if (callerType.equals("5") || callerType.equals("6")) {
                holder.getCallTypeIcon().setImageResource(R.drawable.ic_call_rejected_black_24dp);
                holder.getCallerTypeText().setText("Rejected Call");
                holder.getCallDuration().setVisibility(View.VISIBLE);
                holder.getSmsDate().setVisibility(View.GONE);

            } else if (callerType.equals("200")) {
                // SMS rows replace the duration with a direction label: 200 gives SENT and 100
                // gives RECEIVED.
                holder.getCallTypeIcon().setImageResource(R.drawable.ic_message_send_24dp);
                holder.getCallerTypeText().setText("Sms Conversation");
                holder.getCallDuration().setVisibility(View.GONE);
                holder.getSmsDate().setVisibility(View.VISIBLE);
                holder.getSmsDate().setText("SENT");

            } else if (callerType.equals("100")) {
                holder.getCallTypeIcon().setImageResource(R.drawable.ic_message_black_24dp);
                holder.getCallerTypeText().setText("Sms Conversation");
                holder.getCallDuration().setVisibility(View.GONE);
                holder.getSmsDate().setVisibility(View.VISIBLE);
                holder.getSmsDate().setText("RECEIVED");

            }
        }
        }


    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }
}
