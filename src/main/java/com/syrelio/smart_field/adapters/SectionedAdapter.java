/*
 * Joins several task lists into one list view, with a caption row above each. Each Section wraps
 * its tasks in its own SectionAdapterCells. Flat positions, view types and views are all found by
 * walking the sections in the order they were added, each taking one header row plus its task
 * rows. Header rows use view type 0 and are disabled; task rows are handed to the section's
 * adapter.
 */
package com.syrelio.smart_field.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syrelio.smart_field.R;
import com.syrelio.smart_field.models.taskmodel.Task;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class SectionedAdapter extends BaseAdapter {

    /**
     * An inner, non-static class because it reads the outer mOnClickListener, so its cells get the
     * listener the outer adapter holds when the section is added.
     */
    class Section {
        String caption;
        SectionAdapterCells adapter;

        Section(Context context, String caption, Vector<Task> list) {
            this.caption = caption;
            adapter = new SectionAdapterCells(context, mOnClickListener, 0);
            for (Task task : list) {
                adapter.add(task);
            }
        }
    }

    private List<Section> sections = new ArrayList<Section>();

    private static int TYPE_SECTION_HEADER = 0;

    protected Context mContext;
    protected LayoutInflater mInflater;
    protected View.OnClickListener mOnClickListener;

    /**
     * A recycled header is reused as it is and only its caption is replaced; separate view types
     * keep task rows from being passed here.
     */
    protected View getHeaderView(String caption, int index, View convertView,
                                 ViewGroup parent) {
        TextView result = (TextView) convertView;

        if (convertView == null) {
            result = (TextView) mInflater.inflate(R.layout.header, null);
        }
        result.setText(caption);
        return (result);
    }


    public SectionedAdapter(Context context, final View.OnClickListener onClickListener) {
        mContext = context;
        mOnClickListener = onClickListener;
        this.mInflater = LayoutInflater.from(mContext);

    }

    /**
     * Tasks are copied into the section's own adapter, so later adds to or removals from the
     * Vector do not reach the list.
     */
    public void addSection(String caption, Vector<Task> list) {
        sections.add(new Section(mContext, caption, list));
    }
    public void clear(){
        sections.clear();
    }

    @Override
    public Object getItem(int position) {
        // Walks the sections, subtracting each one's size (its tasks plus a header). With sections
        // of 2 and 3 tasks, position 4 skips the first section (size 3) and becomes 1 in the
        // second, which is that section's task 0. Position 3 is the second header and returns the
        // Section itself. Positions past the end return null.
        for (Section section : this.sections) {
            if (position == 0)
                return (section);
            int size = section.adapter.getCount() + 1;
            if (position < size)
                return (section.adapter.getItem(position - 1));
            position -= size;
        }
        return (null);
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public int getCount() {
        int total = 0;
        for (Section section : this.sections)
            total += section.adapter.getCount() + 1;
        return (total);
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getViewTypeCount()
     */
    @Override
    public int getViewTypeCount() {
        // One type for headers plus the count each section's adapter reports, so two sections of
        // single-type cells give 3.
        int total = 1;
        for (Section section : this.sections)
            total += section.adapter.getViewTypeCount();
        return (total);
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getItemViewType(int)
     */
    @Override
    public int getItemViewType(int position) {

        // Task types are shifted past the header type and past the types of earlier sections. With
        // two sections, the first section's tasks get type 1 and the second's get type 2.
        int typeOffset = TYPE_SECTION_HEADER + 1;
        for (Section section : this.sections) {
            if (position == 0)
                return (TYPE_SECTION_HEADER);
            int size = section.adapter.getCount() + 1;
            if (position < size)
                return (typeOffset + section.adapter.getItemViewType(position - 1));
            position -= size;
            typeOffset += section.adapter.getViewTypeCount();
        }
        return (-1);
    }

    public boolean areAllItemsSelectable() {
        return (false);
    }

    @Override
    public boolean isEnabled(int position) {
        // Header rows are not clickable. Task rows never get type 0 because typeOffset starts at
        // 1.
        return (getItemViewType(position) != TYPE_SECTION_HEADER);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // sectionnum is passed on as the header index.
        int sectionnum = 0;
        for (Section section : this.sections) {
            if (position == 0)
                return (getHeaderView(section.caption, sectionnum, convertView,
                        parent));
            int size = section.adapter.getCount() + 1;
            if (position < size)
                return (section.adapter.getView(position - 1, convertView,
                        parent));
            position -= size;
            sectionnum++;
        }
        return (null);
    }

    @Override
    public long getItemId(int position) {
        return (position);
    }
}
