/*
 * Extends the base adapter so that header views come before the data rows and footer views after
 * them, all in one position space. Headers take positions 0 to headerCount-1, data rows the next
 * getDataCount positions, and footers the rest. getItemViewType packs a position and a category
 * into one int with ItemTypeCodec, and createItemViewHolder unpacks it to return the stored header
 * or footer view or to inflate a data row. Binding, grid span sizes and staggered full span all
 * use the same header, data and footer split.
 */
package com.evtalor.threebears.adapter2;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import com.evtalor.play.Logger2;

import java.util.ArrayList;
import java.util.List;

public abstract class HeadFootRecyclerAdapter<VH extends BaseViewHolder, E> extends BaseRecyclerAdapter<BaseViewHolder, E> {
    private final String tag = "HeadFootRecyclerAdapter";
    /**
     * Created lazily on the first add; a null list counts as zero headers.
     */
    private ArrayList<View> headers;
    private ArrayList<View> footers;
    private GridLayoutManager.SpanSizeLookup spanSizeLookup;

    public HeadFootRecyclerAdapter() {
    }

    public HeadFootRecyclerAdapter(int layoutResId) {
        super(layoutResId);
    }

    /**
     * @param view header view
     */
    public void addHeader(View view) {
        if (headers == null) {
            headers = new ArrayList<>();
        }
        // Each new header goes to index 0, so the most recently added header is shown first and
        // the insert is reported at adapter position 0.
        headers.add(0, view);
        notifyItemInserted(0);
    }

    /**
     * @param view add footer view
     */
    public void addFooter(View view) {
        if (footers == null) {
            footers = new ArrayList<>();
        }
        footers.add(view);
        // After the add, getItemCount()-1 is the last position, which is where the new footer
        // sits.
        notifyItemInserted(getItemCount() - 1);
    }

    public View getHeader(int position) {
        return headers.get(position);
    }

    public boolean removeFooter(View view) {
        boolean result = false;
        if (footers != null) {
            for (int i = 0; i < footers.size(); i++) {
                View curView = footers.get(i);
                // Footers are matched by identity. The removed position is headers plus data rows
                // plus the footer's index, so 1 header, 4 rows and footer index 0 give position 5.
                if (curView == view) {
                    footers.remove(i);
                    Logger2.verbose(tag, "removeFooter: " + "getHeadersCount()=" + getHeaderCount() + " getDataCount=" + getDataCount() + " index=" + (getHeaderCount() + getDataCount() + i));
                    notifyItemRemoved(getHeaderCount() + getDataCount() + i);
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    public boolean removeAllHeaders() {
        boolean result = false;
        if (headers != null) {
            for (int i = 0; i < headers.size(); i++) {
                View curView = headers.get(i);
                notifyItemRemoved(0);
                // An Android view can have only one parent, so each header is detached from its
                // current parent before the list is emptied.
                if (curView.getParent() != null) {
                    ViewGroup vg = (ViewGroup) curView.getParent();
                    vg.removeView(curView);
                }
            }
            headers.clear();
            result = true;
        }
        return result;
    }

    /**
     * positionStart is a data position; the notified position is offset by getHeaderCount().
     */
    @Override
    public void insertItems(int positionStart, List<E> items) {
        if (this.items == null) {
            this.setItems(items);
        } else if (items != null) {
            this.items.addAll(positionStart, items);
            notifyItemRangeInserted(getHeaderCount() + positionStart, items.size());
        }
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public int getItemViewType(int i) {
        int headCount = getHeaderCount();
        int type;
        if (i < headCount) {
            // Header and footer types keep the adapter position, so each header or footer position
            // gets its own view type and createItemViewHolder can find the matching view.
            type = ItemTypeCodec.combine(i, IReservedTypes.reservedHeaderBase);
        } else if ((i - headCount) >= getDataCount()) {
            type = ItemTypeCodec.combine(i, IReservedTypes.reservedFooterBase);
        } else {
            type = getRawItemType(i);
        }
        return type;
    }

    /**
     * override to return the item type of a data position
     *
     * @param i adapter position
     */
    protected int getRawItemType(int i) {
        // The default packs the position with OverflowType, whose top bits differ from both
        // reserved bases, so createItemViewHolder routes it to createDefaultViewHolder.
        return ItemTypeCodec.combine(i, IReservedTypes.OverflowType);
    }

    public BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // Reverses getItemViewType: the top two bits give the category and the low 30 bits the
        // adapter position.
        int type = ItemTypeCodec.extractType(viewType);
        int position = ItemTypeCodec.extractPosition(viewType);
        BaseViewHolder item = null;
        if (type == IReservedTypes.reservedHeaderBase) {
            View view = headers.get(position);
            item = new BaseViewHolder(view);
        } else if (type == IReservedTypes.reservedFooterBase) {
            // Turns the adapter position into a footer index; in the example above, position 7
            // minus 5 rows minus 2 headers is footer 0.
            position = position - getDataCount() - getHeaderCount();
            View view = footers.get(position);
            item = new BaseViewHolder(view);
        } else {
            // For data rows only the top-bit category is passed on, so base inflation hands
            // newViewHolder that category and not the full view type.
            item = createDefaultViewHolder(parent, position, type);
        }
        return item;
    }

    protected BaseViewHolder createDefaultViewHolder(ViewGroup parent, int realPos, int type) {
        // Uses the base class path, which inflates the constructor's layout; subclasses override
        // this for their own data holders.
        return super.createItemViewHolder(parent, type);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        bindWrappedViewHolder(holder, position);
    }

    @Override
    public void onViewAttachedToWindow(BaseViewHolder holder) {
        updateFullSpan(holder);
    }

    public void bindWrappedViewHolder(BaseViewHolder holder, int position) {
        int headerCount = getHeaderCount();
        // Header and footer holders wrap views that are supplied ready-made, so nothing is bound
        // for them.
        if ((position < headerCount) || ((position - headerCount) >= getDataCount())) {//header or footer
        } else {
            // The position passed is the adapter position including headers, and the type is the
            // packed view type. getItem subtracts the header count, so calling it with this
            // position gives the matching data item.
            bindItemView((VH) holder, position, holder.getItemViewType());
        }
    }

    @Override
    public int getItemCount() {
        return getFooterCount() + getHeaderCount() + getDataCount();
    }

    public int getDataCount() {
        return super.getItemCount();
    }

    @Override
    public E getItem(int position) {
        // Adapter positions map to data positions by subtracting the header count, so position 3
        // with 2 headers reads data item 1.
        return (E) super.getItem(position - getHeaderCount());
    }

    public abstract void bindItemView(VH holder, int position, int type);

    public int getHeaderCount() {
        return headers == null ? 0 : headers.size();
    }

    public int getFooterCount() {
        return footers == null ? 0 : footers.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        // The layout manager is read at attach time, so the span rule is installed only if a
        // GridLayoutManager is already set on the RecyclerView.
        RecyclerView.LayoutManager m = recyclerView.getLayoutManager();

        if (m instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) m;
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int headersCount = getHeaderCount();
                    if (position < headersCount) {
                        // Headers and footers take the whole row width.
                        return gridLayoutManager.getSpanCount();
                    } else {
                        if ((position - headersCount) >= getDataCount()) {//is footer
                            return gridLayoutManager.getSpanCount();
                        } else {//item
                            // Data rows use spanSizeLookup with the adapter position when one is
                            // set, and otherwise one span each.
                            if (spanSizeLookup != null) {
                                return spanSizeLookup.getSpanSize(position);
                            } else {
                                return 1;
                            }
                        }
                    }
                }
            });
        }
    }

    public void updateFullSpan(BaseViewHolder holder) {
        // Runs the base attach hook first. Then, in a staggered grid, it marks header and footer
        // holders full span so they cross every column.
        super.onViewAttachedToWindow(holder);
        ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        if (lp != null && lp instanceof StaggeredGridLayoutManager.LayoutParams) {
            int adapterPosition = holder.getAdapterPosition();
            int headersCount = getHeaderCount();
            if (adapterPosition < headersCount || (adapterPosition - headersCount) >= getDataCount()) {
                StaggeredGridLayoutManager.LayoutParams p = (StaggeredGridLayoutManager.LayoutParams) lp;
                p.setFullSpan(true);
            }
        }
    }


    /**
     * Category values for the top two bits of a view type: headers are 0, the footer base sets
     * only bit 30, and OverflowType sets only the sign bit.
     */
    private interface IReservedTypes {
        static final int reservedHeaderBase = 0;
        static final int reservedFooterBase = 1073741824;
        static final int OverflowType = Integer.MIN_VALUE;
    }

    public static class ItemTypeCodec {

        static public int combine(int position, int type) {
            // Keeps the low 30 bits of position and the top two bits of type, so positions of 2^30
            // or more lose their high bits.
            return (0x3FFFFFFF & position) | (0xC0000000 & type);
        }

        static public int extractType(int integer) {
            return 0xC0000000 & integer;
        }

        static public int extractPosition(int integer) {
            return 0x3FFFFFFF & integer;
        }
    }
}
