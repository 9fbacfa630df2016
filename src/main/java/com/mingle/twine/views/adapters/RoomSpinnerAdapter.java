/*
 * Supplies a spinner with rooms: getView shows only the room name in the closed spinner, while
 * getDropDownView shows the name plus online-user count and highlights the row whose room id
 * matches the selected id. Rooms accumulate through addRooms, and setSelectedRoomId only changes
 * which row is highlighted the next time rows are bound. The two row kinds use different layouts,
 * told apart by a string tag, so a recycled view of the wrong kind is inflated again.
 */
package com.mingle.twine.views.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mingle.OlympicsSocialClub.R;
import com.mingle.chatroom.models.Room;

import java.util.ArrayList;
import java.util.List;

public class RoomSpinnerAdapter extends BaseAdapter {

    /**
     * Starts empty and only grows; addRooms appends and never replaces, so repeated calls can hold
     * the same room twice.
     */
    private List<Room> rooms;
    private Context context;
    /**
     * Zero until set; rows are highlighted by comparing this with each room's id, not its
     * position.
     */
    private int selectedRoomId = 0;

    public RoomSpinnerAdapter(Context context) {
        this.rooms = new ArrayList<>();
        this.context = context;
    }

    /**
     * New rooms go to the end, so positions of rooms already present stay the same.
     */
    public void addRooms(List<Room> rooms) {
        this.rooms.addAll(rooms);
    }

    @Override
    public int getCount() {
        return rooms.size();
    }

    @Override
    public Object getItem(int position) {
        return rooms.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes if rooms are reordered; room ids
        // are not used here.
        return position;
    }

    public void setSelectedRoomId(int roomId) {
        selectedRoomId = roomId;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A recycled view may come from getView with the NON_DROPDOWN tag; checking the tag
        // ensures a drop-down row has tvNum and parentLayout before they are looked up.
        if (view == null || !view.getTag().toString().equals("DROPDOWN")) {
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.view_toolbar_spinner_item_dropdown, parent, false);
            view.setTag("DROPDOWN");
        }

        TextView textView = (TextView) view.findViewById(android.R.id.text1);
        textView.setText(getRoomName(position));

        TextView numTextView = (TextView) view.findViewById(R.id.tvNum);
        numTextView.setText(getRoomNumber(position));

        // Both branches set all three colors because a recycled row may still carry the other
        // state's colors. With selectedRoomId 7, the room with id 7 gets the accent background and
        // white text, and every other row gets gray with dark text.
        if (rooms.get(position).getId() == selectedRoomId) {
            view.findViewById(R.id.parentLayout).setBackgroundResource(R.color.tw_colorAccent);
            numTextView.setTextColor(ContextCompat.getColor(context, R.color.tw_whitePrimary));
            textView.setTextColor(ContextCompat.getColor(context, R.color.tw_whitePrimary));
        } else {
            view.findViewById(R.id.parentLayout).setBackgroundResource(R.color.tw_ll_gray_color);
            numTextView.setTextColor(ContextCompat.getColor(context, R.color.tw_light_black_color));
            textView.setTextColor(ContextCompat.getColor(context, R.color.tw_light_black_color));
        }

        return view;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Same tag check as the drop-down path, so a DROPDOWN-tagged view is never reused for the
        // closed spinner.
        if (view == null || !view.getTag().toString().equals("NON_DROPDOWN")) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.view_toolbar_spinner_item, parent, false);
            view.setTag("NON_DROPDOWN");
        }

        TextView textView = (TextView) view.findViewById(android.R.id.text1);
        textView.setText(getRoomName(position));
        return view;
    }

    /**
     * Gives an empty string for an out-of-range position instead of throwing.
     */
    private String getRoomName(int position) {
        if (position >= 0 && position < rooms.size())
            return rooms.get(position).getName();
        else
            return "";
    }

    /**
     * Online count as text, so 12 becomes "12"; an out-of-range position gives an empty string.
     */
    private String getRoomNumber(int position) {
        if (position >= 0 && position < rooms.size())
            return String.valueOf(rooms.get(position).getOnlineUsersCount());
        else
            return "";
    }
}
