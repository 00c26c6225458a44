/*
 * Caches the five text and image views of one inflated hotel result row, plus the owning adapter,
 * so the hotel adapter can rebind a recycled row without searching its view tree again.
 */
package com.oblarel.thailand.ui;

import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

public class BookHotelFragment$HotelAdapter$ViewHolder {
            public TextView nameText;
            public TextView regionText;
            public SimpleDraweeView coverImage;
            public TextView feeText;
            public TextView scoreText;

            final BookHotelFragment$HotelAdapter adapter;
            
            public BookHotelFragment$HotelAdapter$ViewHolder(BookHotelFragment$HotelAdapter adapter) {
                this.adapter = adapter;
            }
        }
