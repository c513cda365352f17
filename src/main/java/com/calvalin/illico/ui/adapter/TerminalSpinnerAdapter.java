/*
 * Supplies terminal names to a spinner, using spinner_item for the closed view and
 * enp_spinner_dropdown_item for the dropdown rows. Both layouts must contain a TextView with the
 * id android.R.id.text1. The adapter keeps its own reference to the list, reads counts and items
 * from it, and maps a MAC address back to a spinner position.
 */
package com.calvalin.illico.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.calvalin.illico.R;
import com.calvalin.illico.data.business.Terminal;

import java.util.List;

public class TerminalSpinnerAdapter extends ArrayAdapter<Terminal> {

    private List<Terminal> mTerminalList;

    public TerminalSpinnerAdapter(Context context, int resource, List<Terminal> terminalList)
    {
        super(context, resource, terminalList);
        mTerminalList = terminalList;
    }

    @Override
    public int getCount()
    {
        return mTerminalList.size();
    }

    @Override
    public Terminal getItem(int i)
    {
        return mTerminalList.get(i);
    }

    @Override
    public long getItemId(int i)
    {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent)
    {
        if(view == null)
        {
            view = LayoutInflater.from(getContext()).inflate(R.layout.spinner_item, parent, false);
        }

        TextView textView = (TextView) view.findViewById(android.R.id.text1);
        textView.setText(mTerminalList.get(position).getName());
        return view;
    }

    @Override
    public View getDropDownView(int position, View view, ViewGroup parent)
    {
        if(view == null)
        {
            view = LayoutInflater.from(getContext()).inflate(R.layout.enp_spinner_dropdown_item, parent, false);
        }

        TextView textView = (TextView) view.findViewById(android.R.id.text1);
        textView.setText(mTerminalList.get(position).getName());
        return view;
    }

    /**
     * Returns the first position whose non-null MAC address equals macAddress, or else 0. With [A
     * (no MAC), B (MAC x)], "x" gives 1, and an unknown address gives 0, the same result as a
     * match at position 0.
     */
    public int getTerminalPositionInAdapterForMacAddress(String macAddress)
    {
        for (int i = 0; i < getCount(); i++)
        {
            Terminal terminal = getItem(i);
            if(terminal.getMacAddress() != null && terminal.getMacAddress().equals(macAddress))
            {
                return i;
            }
        }

        // Return default value if the mac address is not found
        return 0;
    }
}
