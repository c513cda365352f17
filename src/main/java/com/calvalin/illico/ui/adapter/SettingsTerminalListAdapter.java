/*
 * Feeds a ListView with one row per Terminal, showing its image, a model string formatted from a
 * resource, and its name. getView inflates a row only when none is offered for reuse and keeps a
 * ViewHolder in the row's tag. It then rebinds the data and reattaches the click listeners on
 * every call, because a recycled row may now stand for another terminal and each listener captures
 * the terminal it was set with. Tapping the name posts an event on the default EventBus carrying a
 * new SettingsTerminalNameFragment for that terminal. Tapping either power view records a tracker
 * event and passes the terminal's MAC address to the listener.
 */
package com.calvalin.illico.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dynatrace.android.callback.Callback;
import com.calvalin.illico.IllicoApplication;
import com.calvalin.illico.R;
import com.calvalin.illico.data.business.Terminal;
import com.calvalin.illico.eventbus.AddFragmentToRightFragmentContainerEvent;
import com.calvalin.illico.ui.fragment.SettingsTerminalNameFragment;
import com.calvalin.illico.utils.PicassoHelper;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SettingsTerminalListAdapter extends BaseAdapter {

    private Context mContext;

    /**
     * Held as passed in, so the rows reflect the caller's list contents.
     */
    private List<Terminal> mTerminals;

    private SettingsTerminalsListener mListener;

    public SettingsTerminalListAdapter(Context context, List<Terminal> terminals, SettingsTerminalsListener listener)
    {
        this.mContext = context;
        this.mTerminals = terminals;
        this.mListener = listener;
    }

    @Override
    public int getCount() {
        return mTerminals.size();
    }

    @Override
    public Terminal getItem(int i) {
        return mTerminals.get(i);
    }

    /**
     * Ids are simply positions, so they change if the list is reordered.
     */
    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View rowView = view;

        if(rowView == null)
        {
            // Inflating against the parent without attaching lets the row take the ListView's
            // layout parameters while the ListView adds the row itself.
            rowView = LayoutInflater.from(mContext).inflate(R.layout.settings_terminal_list_item_view, viewGroup, false);
            rowView.setTag(new ViewHolder(rowView));
        }

        ViewHolder viewHolder = (ViewHolder) rowView.getTag();
        Terminal terminalDetail = getItem(i);

        bindTerminalImage(viewHolder, terminalDetail);
        bindTerminalModel(viewHolder, terminalDetail);
        bindTerminalName(viewHolder, terminalDetail);
        setTerminalNameListener(viewHolder, terminalDetail);
        setTerminalPowerToggleListener(viewHolder, terminalDetail);

        return rowView;
    }

    /**
     * The fragment is created at click time from the terminal captured here. Opening it is left to
     * whatever handles AddFragmentToRightFragmentContainerEvent.
     */
    private void setTerminalNameListener(ViewHolder viewHolder, final Terminal terminalDetail)
    {
        viewHolder.terminalName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Callback.onClick_ENTER(view);
                EventBus.getDefault().post(new AddFragmentToRightFragmentContainerEvent(SettingsTerminalNameFragment.newInstance(terminalDetail)));
                Callback.onClick_EXIT();
            }
        });
    }

    private void bindTerminalName(ViewHolder viewHolder, Terminal terminalDetail)
    {
        viewHolder.terminalName.setText(terminalDetail.getName());
    }

    private void bindTerminalModel(ViewHolder viewHolder, Terminal terminalDetail)
    {
        String modelText = String.format(mContext.getResources().getString(R.string.settings_terminal_item_terminal), terminalDetail.getModel());
        viewHolder.terminalModel.setText(modelText);
    }

    private void bindTerminalImage(ViewHolder viewHolder, Terminal terminalDetail)
    {
        PicassoHelper.bindCustomImage(mContext, viewHolder.terminalImage, terminalDetail.getImage());
    }

    /**
     * The power container and the extended layout run the same steps, sending the tracker event
     * first and then calling the listener, so a tap on either toggles the same terminal.
     */
    private void setTerminalPowerToggleListener(ViewHolder viewHolder, final Terminal terminalDetail)
    {
        viewHolder.terminalPowerContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Callback.onClick_ENTER(view);
                IllicoApplication.getDefaultTracker().send("Terminal", "Éteindre / Allumer");
                mListener.onToggleTerminalPower(terminalDetail.getMacAddress());
                Callback.onClick_EXIT();
            }
        });

        viewHolder.terminalPowerExtendedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Callback.onClick_ENTER(view);
                IllicoApplication.getDefaultTracker().send("Terminal", "Éteindre / Allumer");
                mListener.onToggleTerminalPower(terminalDetail.getMacAddress());
                Callback.onClick_EXIT();
            }
        });
    }

    /**
     * Implemented by the owner of the list. The adapter only reports the MAC address of the
     * terminal that was tapped and does no toggling itself.
     */
    public interface SettingsTerminalsListener
    {
        void onToggleTerminalPower(String macAddress);
    }

    /**
     * Static holder of the row's subviews, looked up once when the row is inflated and reused
     * through the row's tag.
     */
    static class ViewHolder
    {
        private ImageView terminalImage;

        private TextView terminalModel;

        private TextView terminalName;

        private LinearLayout terminalPowerContainer;

        private View terminalPowerExtendedLayout;

        public ViewHolder(View view)
        {
            terminalImage = (ImageView) view.findViewById(R.id.settings_terminal_item_image);
            terminalModel = (TextView) view.findViewById(R.id.settings_terminal_item_model);
            terminalName = (TextView) view.findViewById(R.id.settings_terminal_item_name);
            terminalPowerContainer = (LinearLayout) view.findViewById(R.id.settings_terminal_item_toggle_power_container);
            terminalPowerExtendedLayout = view.findViewById(R.id.settings_terminal_item_toggle_power_extended_layout);
        }
    }
}
