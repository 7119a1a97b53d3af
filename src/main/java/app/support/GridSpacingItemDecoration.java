/*
 * Adds spacing around RecyclerView items so that neighbours are separated by one spacing and the
 * outer edges also get one spacing. Each item receives left and top space; only the last item of a
 * horizontal or vertical list, or items in the last column or last row of a grid, also receive
 * right or bottom space. getItemOffsets supplies the adapter position and item count to
 * applyOffsets, which picks the rule by layout type.
 */
package app.support;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private final int spacing;
    /**
     * Starts at -1 meaning undetected; applyOffsets replaces it on the first call with the
     * detected type, which is then reused for the life of the decoration.
     */
    private int layoutType = -1; // 0 = Horizontal, 1 = Vertical, 2 = Grid

    public GridSpacingItemDecoration(int spacing) {
        this(spacing, -1); // auto-detect
    }

    public GridSpacingItemDecoration(int spacing, int layoutType) {
        this.spacing = spacing;
        this.layoutType = layoutType;
    }

    /**
     * The grid check comes before the scroll direction, so a horizontally scrolling grid still
     * gets type 2.
     */
    private int getLayoutType(RecyclerView.LayoutManager layoutManager) {
        if (layoutManager instanceof GridLayoutManager) return 2;
        if (layoutManager.canScrollHorizontally()) return 0; // horizontal
        return 1; // assume vertical
    }

    private void applyOffsets(Rect outRect, RecyclerView.LayoutManager layoutManager, int position, int itemCount) {
        if (layoutType == -1) {
            layoutType = getLayoutType(layoutManager);
        }

        switch (layoutType) {
            case 0: // Horizontal RecyclerView
                outRect.left = spacing;
                outRect.right = (position == itemCount - 1) ? spacing : 0;
                outRect.top = spacing;
                outRect.bottom = spacing;
                break;

            case 1: // Vertical RecyclerView
                outRect.left = spacing;
                outRect.right = spacing;
                outRect.top = spacing;
                outRect.bottom = (position == itemCount - 1) ? spacing : 0;
                break;

            case 2: // GridLayoutManager
                // When type 2 was passed in but the manager is not a grid, no offsets are set and
                // outRect keeps its values.
                if (layoutManager instanceof GridLayoutManager) {
                    GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
                    int columnCount = gridLayoutManager.getSpanCount();
                    // Ceiling division: 7 items in 3 columns gives 7 / 3 = 2 plus one for the
                    // remainder, so 3 rows; item 6 sits in row 6 / 3 = 2, the last one, and gets
                    // bottom spacing, while item 5 ends a row (5 % 3 = 2) and gets right spacing.
                    int rowCount = (itemCount / columnCount);
                    if (itemCount % columnCount != 0) rowCount++;

                    outRect.left = spacing;
                    outRect.right = (position % columnCount == columnCount - 1) ? spacing : 0;
                    outRect.top = spacing;
                    outRect.bottom = (position / columnCount == rowCount - 1) ? spacing : 0;
                }
                break;
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildViewHolder(view).getAdapterPosition();
        int itemCount = state.getItemCount();
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        applyOffsets(outRect, layoutManager, position, itemCount);
    }
}
