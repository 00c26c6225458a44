/*
 * Backs the room count picker with the labels from the fragment's getRoomNumbers, read once at
 * construction. Row position p stands for p + 1 rooms: getItem returns that count, and getView
 * marks a row selected when it matches the fragment's roomCount. The fragment must call
 * notifyDataSetChanged after changing roomCount so the highlight moves.
 */
package com.oblarel.thailand.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.oblarel.thailand.R;

class BookHotelFragment$RoomNumAdapter extends BaseAdapter {
        private String[] labels;
        final BookHotelFragment fragment;
        
        public BookHotelFragment$RoomNumAdapter(BookHotelFragment fragment) {
            this.fragment = fragment;
            labels = fragment.getRoomNumbers();
        }

        @Override
        public int getCount() {
            return labels.length;
        }

        @Override
        public Object getItem(int index) {
            return index + 1;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Context c = parent.getContext();
            if (convertView == null) {
                // Inflated without a parent, so the item layout's root layout parameters are not
                // applied.
                convertView = LayoutInflater.from(c).inflate(R.layout.hotel_room_num_item, null);
            }

            TextView textView = (TextView) convertView.findViewById(R.id.text_room_num);
            textView.setText(labels[position]);

            // Selection is recomputed on every bind, because a recycled view may still carry the
            // selected state of another row.
            if (fragment.roomCount == position + 1) {
                textView.setSelected(true);
            } else {
                textView.setSelected(false);
            }

            return convertView;
        }
    }
