package com.fennolor.apps.xficonnect.widget.ParallaxRecyclerview;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.List;

/**
 * A RecyclerView adapter over a list of T with an optional header row that scrolls away at half
 * the list's speed (parallax). With a header set, adapter position 0 is the header and the rows
 * of the data follow; the *Impl methods and OnClickEvent get positions in the data.
 */
public abstract class ParallaxRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int VIEW_TYPE_NORMAL = 1;
    private static final int VIEW_TYPE_HEADER = 2;
    private static final float SCROLL_MULTIPLIER = 0.5f;

    public interface OnClickEvent {
        void onClick(View v, int position);
    }

    public interface OnParallaxScroll {
        /**
         * percentage: how far the header has scrolled away (0 shown, 1 gone); offset: the list's
         * scroll offset in pixels; parallax: the header.
         */
        void onParallaxScroll(float percentage, float offset, View parallax);
    }

    private List<T> mData;
    private ClipContainer mHeader;
    private OnClickEvent mOnClickEvent;
    private OnParallaxScroll mOnParallaxScroll;
    private boolean mShouldClipView = true;

    public ParallaxRecyclerAdapter(List<T> data) {
        mData = data;
    }

    public abstract void onBindViewHolderImpl(RecyclerView.ViewHolder viewHolder, ParallaxRecyclerAdapter<T> adapter, int i);

    public abstract RecyclerView.ViewHolder onCreateViewHolderImpl(ViewGroup viewGroup, ParallaxRecyclerAdapter<T> adapter, int i);

    public abstract int getItemCountImpl(ParallaxRecyclerAdapter<T> adapter);

    public List<T> getData() {
        return mData;
    }

    public void setData(List<T> data) {
        mData = data;
        notifyDataSetChanged();
    }

    public void setOnClickEvent(OnClickEvent onClickEvent) {
        mOnClickEvent = onClickEvent;
    }

    public void setOnParallaxScroll(OnParallaxScroll onParallaxScroll) {
        mOnParallaxScroll = onParallaxScroll;
    }

    /** Whether the header is cut off where the rows below scroll over it. */
    public void setShouldClipView(boolean shouldClipView) {
        mShouldClipView = shouldClipView;
    }

    /** Puts header above the rows of recyclerView, which scrolls it away at half speed. */
    public void setParallaxHeader(View header, final RecyclerView recyclerView) {
        mHeader = new ClipContainer(header.getContext());
        if (header.getParent() instanceof ViewGroup) {
            ((ViewGroup) header.getParent()).removeView(header);
        }
        mHeader.addView(header, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                translateHeader(view);
            }
        });
        notifyDataSetChanged();
    }

    private void translateHeader(RecyclerView recyclerView) {
        if (mHeader == null) {
            return;
        }
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(0);
        // Once the header's row has left the list it counts as scrolled away entirely.
        float offset = holder != null ? -holder.itemView.getTop() : mHeader.getHeight();
        float translation = offset * SCROLL_MULTIPLIER;
        mHeader.setTranslationY(translation);
        mHeader.setClipY(mShouldClipView ? Math.round(translation) : 0);
        if (mOnParallaxScroll != null) {
            float percentage = mHeader.getHeight() > 0 ? Math.min(1f, offset / mHeader.getHeight()) : 0f;
            mOnParallaxScroll.onParallaxScroll(percentage, offset, mHeader);
        }
    }

    private boolean hasHeader() {
        return mHeader != null;
    }

    @Override
    public int getItemViewType(int position) {
        return hasHeader() && position == 0 ? VIEW_TYPE_HEADER : VIEW_TYPE_NORMAL;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_HEADER) {
            if (mHeader.getParent() instanceof ViewGroup) {
                ((ViewGroup) mHeader.getParent()).removeView(mHeader);
            }
            return new RecyclerView.ViewHolder(mHeader) {
            };
        }
        final RecyclerView.ViewHolder holder = onCreateViewHolderImpl(parent, this, viewType);
        holder.itemView.setOnClickListener(v -> {
            int position = holder.getAdapterPosition() - (hasHeader() ? 1 : 0);
            if (mOnClickEvent != null && position >= 0) {
                mOnClickEvent.onClick(v, position);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) != VIEW_TYPE_HEADER) {
            onBindViewHolderImpl(holder, this, position - (hasHeader() ? 1 : 0));
        }
    }

    @Override
    public int getItemCount() {
        return getItemCountImpl(this) + (hasHeader() ? 1 : 0);
    }

    /** Holds the header and draws only what lies below its clip line. */
    private static class ClipContainer extends FrameLayout {
        private int mClipY = 0;

        ClipContainer(Context context) {
            super(context);
        }

        void setClipY(int clipY) {
            mClipY = clipY;
            invalidate();
        }

        @Override
        protected void dispatchDraw(Canvas canvas) {
            canvas.clipRect(0, 0, getWidth(), getHeight() - mClipY);
            super.dispatchDraw(canvas);
        }
    }
}
