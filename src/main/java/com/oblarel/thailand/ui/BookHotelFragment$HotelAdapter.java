/*
 * Supplies the rows of the fragment's hotel result list from a list of NetMtu that the fragment's
 * response handler assigns and then signals with notifyDataSetChanged. Each row is inflated once,
 * its views are cached in a ViewHolder stored as the row's tag, and on reuse the row is rebound
 * with name, region, fee, cover and score. Covers load through Fresco with a postprocessor that
 * may crop the bitmap. A cover is requested again only when the image view's tag differs from the
 * hotel's cover URL. The row's bottom padding is dropped on the last row and restored on the
 * others.
 */
package com.oblarel.thailand.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.oblarel.thailand.R;
import com.oblarel.thailand.data.NetMtu;
import com.oblarel.thailand.util.BitmapUtil;
import com.oblarel.thailand.util.ThailandUtility;
import com.facebook.common.references.CloseableReference;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.bitmaps.PlatformBitmapFactory;
import com.facebook.imagepipeline.request.BasePostprocessor;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.facebook.imagepipeline.request.Postprocessor;

import java.util.List;

class BookHotelFragment$HotelAdapter extends BaseAdapter {
        /**
         * Assigned and appended to directly by the fragment's handler; it is null until the first
         * successful response, and getCount reports zero rows until then.
         */
        List<NetMtu> hotels;
        /**
         * Holds whichever row holder getView bound most recently; each row's own holder lives in
         * that row's tag.
         */
        private BookHotelFragment$HotelAdapter$ViewHolder holder;
        final BookHotelFragment fragment;

        public BookHotelFragment$HotelAdapter(BookHotelFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public int getCount() {
            return hotels != null ? hotels.size() : 0;
        }

        @Override
        public Object getItem(int index) {
            // Expects hotels to be set; the index counts adapter rows, so callers on the list must
            // subtract header views first, as the fragment's click listener does.
            return hotels.get(index);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Bottom padding taken from the first inflated row's layout; while it is zero, getView
         * leaves row padding untouched.
         */
        private int paddingBottom = 0;

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(fragment.activity).inflate(R.layout.hotel_search_result_item, parent, false);
                holder = new BookHotelFragment$HotelAdapter$ViewHolder(this);
                holder.nameText = (TextView) convertView.findViewById(R.id.text_code);
                holder.regionText = (TextView) convertView.findViewById(R.id.text_hotel_region);
                holder.coverImage = (SimpleDraweeView) convertView.findViewById(R.id.image_cover);
                holder.feeText = (TextView) convertView.findViewById(R.id.text_fee);
                holder.scoreText = (TextView) convertView.findViewById(R.id.text_score);

                // Captured once, before any setPadding call can change it, so later rows are
                // measured against the layout's own value.
                if (paddingBottom == 0) {
                    paddingBottom = convertView.getPaddingBottom();
                }

                convertView.setTag(holder);
            } else {
                holder = (BookHotelFragment$HotelAdapter$ViewHolder) convertView.getTag();
            }

            NetMtu hotel = hotels.get(position);
            holder.nameText.setText(hotel.name);
            holder.regionText.setText(hotel.region);
            // A resource id of 0 yields the bare number; a fee of zero or less gives null, which
            // leaves the fee text empty.
            holder.feeText.setText(formatFee(0, hotel.fee));

            // The image view's tag records the cover URL last requested for it. A recycled row
            // that shows the same hotel skips a new Fresco request, while a fresh view (null tag)
            // or a different URL starts one.
            if (holder.coverImage.getTag() == null || !holder.coverImage.getTag().equals(hotel.cover)) {
                loadCover(holder.coverImage, hotel.cover);
                holder.coverImage.setTag(hotel.cover);
            }
            // Fills the score string resource with the stars text built by ThailandUtility and the
            // hotel's comment score.
            holder.scoreText.setText(fragment.getString(R.string.hotel_score_min_value, ThailandUtility.getStarsText(hotel.stars), hotel.commentScore));

            // Recycled views move between positions, so padding is set on every bind. A view that
            // was last and lost its padding gets it back when it is reused for an earlier row.
            if (paddingBottom != 0) {
                if (position == getCount() - 1) {
                    convertView.setPadding(0, 0, 0, 0);
                } else {
                    convertView.setPadding(0, 0, 0, paddingBottom);
                }
            }

            return convertView;
        }

        /**
         * Crops the cover to the area found by BitmapUtil when it reports edges to remove.
         */
        Postprocessor coverPostprocessor = new BasePostprocessor() {
            @Override
            public String getName() {
                // Name that Fresco reports for this postprocessor.
                return "coverPostprocessor";
            }

            @Override
            public CloseableReference<Bitmap> process(Bitmap sourceBitmap,
                                                      PlatformBitmapFactory bitmapFactory) {
                // When no edges are reported, the base class handles the bitmap and no crop is
                // applied.
                if (BitmapUtil.hasEdges(sourceBitmap)) {
                    BitmapUtil.EdgeResult edgeResult = BitmapUtil.findEdges(sourceBitmap);
                    // The new bitmap is exactly the crop size, and the source rectangle is drawn
                    // onto it at 1:1. Example: left 10, top 5, width 200, height 100 copies source
                    // pixels x 10 to 210 and y 5 to 105 into a 200 by 100 bitmap.
                    CloseableReference<Bitmap> bouncedBitmapRef = bitmapFactory.createBitmap(
                            edgeResult.width, edgeResult.height);
                    Bitmap resultBitmap = bouncedBitmapRef.get();
                    Canvas canvas = new Canvas(resultBitmap);
                    canvas.drawBitmap(
                            sourceBitmap,
                            new Rect(edgeResult.left, edgeResult.top, edgeResult.left + edgeResult.width,
                                    edgeResult.top + edgeResult.height),
                            new Rect(0, 0, edgeResult.width, edgeResult.height),
                            null);
                    try {
                        // cloneOrNull gives the caller its own reference, and the finally block
                        // closes the local one. The bitmap's reference count therefore stays
                        // balanced whether or not the return succeeds.
                        return CloseableReference.cloneOrNull(bouncedBitmapRef);
                    } finally {
                        CloseableReference.closeSafely(bouncedBitmapRef);
                    }
                } else {
                    return super.process(sourceBitmap, bitmapFactory);
                }
            }
        };

        /**
         * Passes the view's current controller as the old controller, so Fresco can reuse it when
         * a recycled row gets a new URL. Each request carries the cropping postprocessor.
         */
        private void loadCover(SimpleDraweeView imageView, String url) {
            ImageRequest imageRequest = ImageRequestBuilder
                    .newBuilderWithSource(Uri.parse(url))
                    .setPostprocessor(coverPostprocessor)
                    .build();
            PipelineDraweeController controller = (PipelineDraweeController) Fresco.newDraweeControllerBuilder()
                    .setImageRequest(imageRequest)
                    .setOldController(imageView.getController())
                    .build();
            imageView.setController(controller);
        }

        /**
         * Returns null for a zero or negative fee. Whole values print without decimals, so 350.0
         * gives "350", while 350.5 stays "350.5". A nonzero resId formats the number into that
         * string resource instead.
         */
        public String formatFee(int resId, double fee) {
            String text = null;
            if (fee > 0) {
                int feeInt = (int) fee;
                if (feeInt == fee) {
                    if (resId == 0) {
                        text = feeInt + "";
                    } else {
                        text = fragment.getString(resId, feeInt);
                    }
                } else {
                    if (resId == 0) {
                        text = fee + "";
                    } else {
                        text = fragment.getString(resId, fee);
                    }
                }
            }

            return text;
        }
    }
