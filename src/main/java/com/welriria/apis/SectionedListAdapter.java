package com.welriria.apis;

import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welriria.app.R;

/** Flattens {@link TableFragment}'s sections into one list -- an optional leading row, then each section's header, rows and
 *  footer -- and maps flat positions to {@link IndexPath}s and back. */
public final class SectionedListAdapter  extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	public final TableFragment dataSource;
	/**
	 * Returned by every toSectionPosition call and overwritten by the next one, so a caller that
	 * keeps a position must copy it first.
	 */
	public final IndexPath sharedPosition = new IndexPath();
	public Integer[] sectionRowCounts;  // rows in each section
	public int leadingRows;             // 1 when the table has a leading header row, else 0
	public int sectionHeaderRows;       // 1, or 0 when there are no section headers
	public int sectionFooterRows;       // 1, or 0 when there are no footers
	public int totalRows;               // every flat row: leading row, headers, footers and section rows

	public SectionedListAdapter(TableFragment dataSource) {
		this.dataSource = dataSource;
		computeRowCounts();
    	notifyDataSetChanged();
	}

	/** Recomputes the row counts from the data source's sections. */
	public void computeRowCounts() {
		leadingRows = TableFragment.isTableHeaderEnabled(dataSource) ? 1 : 0;
		sectionHeaderRows = TableFragment.isHeadersEnabled(dataSource) ? 1 : 0;
		sectionFooterRows = TableFragment.isFootersEnabled(dataSource) ? 1 : 0;
		totalRows = leadingRows;
	    sectionRowCounts = new Integer[dataSource.numberOfSections()];
	    for (int i = 0; i < sectionRowCounts.length; i++) {
	    	sectionRowCounts[i] = dataSource.numberOfRowsInSection(i);
		    // With one leading row, section headers on, no footers and sections of 3 and 2 rows: 1
		    // + (1+0+3) + (1+0+2) = 8 flat rows.
		    totalRows += sectionHeaderRows + sectionFooterRows + sectionRowCounts[i];
	    }
	}

	@Override
	public int getItemCount() {
		return totalRows;
	}

	/** Header, footer and leading rows report their negative row code as view type; section rows take the data source's type. */
	@Override
	public int getItemViewType(int flatPosition) {
		IndexPath position = toSectionPosition(flatPosition);
		// Negative row codes double as view types, so onCreateViewHolder can pick the header, footer or
		// leading-row layout from them alone.
		return position.row >= 0 ? dataSource.viewTypeAt(position) : position.row;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int flatPosition) {
		((BaseCellHolder) holder).bind(toSectionPosition(flatPosition));
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		TableFragment table = dataSource;
		// Non-negative types are data-source rows. -1 to -50 are section-specific header types.
		// -102/-103 are section headers with and without a title, -104/-105 the same for footers,
		// and -106 the leading row. Any other code gets null.
		if (viewType >= 0)  return table.holderForType(viewType);
		if (viewType >= -50) return table.headerForType(viewType);
		if (viewType==-102)  return new SectionHeaderBinder(this, (TextView) table.vInflater.inflate((table.isGrouped ? R.layout.grouptablesectionheader : R.layout.tablesectionheader), table.recyclerView, false), 1);
		if (viewType==-103)  return new SectionHeaderBinder(this, (TextView) table.vInflater.inflate(R.layout.grouptableemptysectionheader, table.recyclerView, false), 1);
		if (viewType==-104)  return new SectionHeaderBinder(this, (TextView) table.vInflater.inflate((table.isGrouped ? R.layout.grouptablesectionfooter : R.layout.tablesectionfooter), table.recyclerView, false), 0);
		if (viewType==-105)  return new SectionHeaderBinder(this, (TextView) table.vInflater.inflate(R.layout.grouptableemptysectionheader, table.recyclerView, false), 0);
		if (viewType==-106)  return new DynamicRowHolder(this);
		return null;
	}

	/** Maps a flat position to its {@code (section, row)} position; header, footer and leading rows get a negative row code.
	 *  Returns a shared object that the next call overwrites. */
	public IndexPath toSectionPosition(int flatPosition) {
		IndexPath position = sharedPosition;
		position.section = 0;
		// The leading row, when present, is always flat position 0.
		if (flatPosition == 0 && leadingRows > 0)  { position.row = -106; return position; }
		int row = leadingRows;
		while (position.section < sectionRowCounts.length) {
			if (sectionHeaderRows > 0) {
			    if (row == flatPosition) {
				    int headerType = dataSource.headerTypeForSection(position.section);
				    // -101 asks for the default header, which uses the section title. A section
				    // with an empty title, or section 0 with an empty title while showFirstHeader
				    // is off, gets the empty-header layout.
				    if (headerType==-101) {
				    	String text = dataSource.titleForHeaderInSection(position.section);
				        if (text == null || position.section==0 && !dataSource.showFirstHeader && text.length()==0)
				        	position.row = -103;
				        else
				        	position.row = -102;
				    } else {
				    	// A section with its own header type.
					    position.row = headerType;
				    }
				    return position;
			    }
			    row += sectionHeaderRows;
			}
			// Here row is the flat index of this section's first data row. With one leading row,
			// headers on, no footers and sections [3, 2], flat 6 maps to section 1, row 0.
			if (sectionRowCounts[position.section] + row > flatPosition) {
				position.row = flatPosition - row;
				return position;
			}
			row += sectionRowCounts[position.section];
			if (sectionFooterRows > 0) {
				if (row == flatPosition) {
				    String text = dataSource.titleForFooterInSection(position.section);
				    if (text == null)
				    	position.row = -105;
				    else
				    	position.row = -104;
				    return position;
				}
				row += sectionFooterRows;
			}
			position.section++;
		}
		// A flat position at or past totalRows falls through every section.
		throw new ArrayIndexOutOfBoundsException(row);
	}

	/** Maps a {@code (section, row)} position back to its flat position -- the inverse of {@link #toSectionPosition}. */
	public int toFlatPosition(IndexPath position) {
		// row tracks the flat index of the current section's first data row. In the example above,
		// (1, 0) gives 2 + 3 + 0 + 1 = 6.
		int row = leadingRows + sectionHeaderRows;
		for (int section = 0; section < sectionRowCounts.length; section++) {
			int sectionRowCount = sectionRowCounts[section];
			if (section == position.section) {
				// Any negative row maps to the flat position just before the section's first data
				// row.
				if (position.row < 0)  return row - 1;
				// A row beyond the section's count breaks out and throws.
				if (sectionRowCount > position.row)  return row + position.row;
				break;
			}
			row += sectionRowCount + sectionFooterRows + sectionHeaderRows;
		}
		throw new ArrayIndexOutOfBoundsException(row);
	}

}
