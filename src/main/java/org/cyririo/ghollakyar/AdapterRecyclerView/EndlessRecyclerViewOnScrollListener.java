/*
 * Calls onLoadMore when a RecyclerView scrolls near the end of its items, then waits until the
 * item count grows before it can call again. mLoading blocks repeat calls while a load is pending,
 * and mPreviousTotal, which only grows, keeps the count seen when the last load arrived. The
 * layout manager must be a LinearLayoutManager, or the cast throws.
 */
package org.cyririo.ghollakyar.AdapterRecyclerView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public abstract class EndlessRecyclerViewOnScrollListener extends RecyclerView.OnScrollListener{
    private int mPreviousTotal = 0;
    private boolean mLoading = true;

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        int visibleItemCount = recyclerView.getChildCount();

        int totalItemCount = recyclerView.getLayoutManager().getItemCount();

        int firstVisibleItem = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();


        if (mLoading) {
            //When load more ArrayList Elements.
            if (totalItemCount > mPreviousTotal) {
                mLoading = false;
                mPreviousTotal = totalItemCount;
            }
        }


        // Load more once the first visible item is within 8 items of the last page of items
        int startLoadingPosition = totalItemCount - visibleItemCount;
        // For example, 20 items with 10 attached gives 10, so onLoadMore fires once the first
        // visible position reaches 2. No further call comes until the total exceeds 20.
        if (!mLoading
                && (startLoadingPosition <= (firstVisibleItem + 8))
                ) {
            onLoadMore();
            mLoading = true;
        }
    }

    public abstract void onLoadMore();
}
