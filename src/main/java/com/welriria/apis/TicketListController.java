/*
 * Shows a create row in section 0 and the saved tickets from TicketManager in section 1, with a
 * single placeholder row when there are none. Tapping the create row opens CreateTicketDialog, and
 * tapping a ticket pushes a TicketDialogFragment with the row index as "ticketID". Tickets are
 * requeried on resume and on pull to refresh, and a BroadcastHandler is wired to the
 * tickets-updated broadcast. Swiping a ticket removes it and saves the list.
 */
package com.welriria.apis;

import android.content.IntentFilter;
import android.os.Bundle;

import app.lifts.ResortApplication;
import app.lifts.TicketManager;
import model.Dictionary;
import tickets.Ticket;

//	TicketListController - lists the user's saved tickets
//
public class TicketListController extends TableFragment {
	public final BroadcastHandler receiver = new BroadcastHandler(this, 15);

	// the page list opens it by name; the tickets come from TicketManager, not from the page entry
	public static TicketListController newInstance( Dictionary page)
	{
		return new TicketListController();
	}
	
	@Override
	public final boolean canEditItemAt( IndexPath path)
	{
		// The placeholder row shown for an empty list cannot be swiped.
		return path.section == 1 && TicketManager.getInstance().tickets.size() > 0;
	}
	
	@Override
	public final BaseCellHolder holderForType( int resId)
	{
		if( resId == 0)
		{
			return new DetailRowBinder(this, 1);
		}
		else if( resId == 1)
		{
			return new DetailRowBinder(this, 2);
		}
		
		return new FooterInfoSection(this, 1);
	}

	@Override
	public final int viewTypeAt(IndexPath path) {
		// Types are 0 for the create row, 1 for a ticket and 2 for the empty-list placeholder,
		// which holderForType turns into a FooterInfoSection.
		if (path.section == 1)
			return TicketManager.getInstance().tickets.size() > 0 ? 1 : 2;

		return 0;
	}

	@Override
	public final int numberOfSections()
	{
		return 2;
	}
	
	@Override
	public final int numberOfRowsInSection(int section)
	{
		if (section == 0)
			return 1;

		// An empty list still yields one row, for the placeholder.
		return TicketManager.getInstance().tickets.size() > 0 ? TicketManager.getInstance().tickets.size() : 1;
	}
	
	@Override
	public final String titleForHeaderInSection(int section)
	{
		if (section == 1) 
			return "Saved Tickets";

		return null;
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		lFilter = new IntentFilter( Ticket.ticketsUpdatedAction);
		lReceiver = receiver;
		
		configureFromDictionary( TicketManager.getInstance().config);
		
		refreshEnabled( true);
	}

	@Override
	public final void onResume() {
		super.onResume();
		
		TicketManager.getInstance().queryTickets();	
	}
	
	@Override
	public final void onStart() {
		super.onStart();

		ResortApplication.logScreenView( "Action", "Tickets");
	}

	@Override
	public final void removeItemAt( IndexPath path)
	{
		// Removes the ticket, saves the list and redraws the table.
		Ticket item = path.section == 1 ?
				(Ticket) TicketManager.getInstance().tickets.get(path.row) :
					null;
		TicketManager m = TicketManager.getInstance();
		m.tickets.remove( item);
		
		m.saveTickets();
		dataUpdated();
	}

	@Override
	public final void startRefresh() {
		// With no tickets there is nothing to query, so the refresh ends at once and the spinner
		// stops.
		if (TicketManager.getInstance().tickets.size() > 0)
			TicketManager.getInstance().queryTickets();
		else
			endRefresh();
	}

	@Override
	public final void tappedAt(IndexPath path) {
		if (path.section == 0)
		{
			// launch dialog for entering the ticket name
			CreateTicketDialog dialog = new CreateTicketDialog();
			
			Bundle dialogArgs = new Bundle();
			// The same Bundle is filled after setArguments, so the title put next is still seen by
			// the dialog.
			dialog.setArguments(dialogArgs);
			
			dialogArgs.putString( "pageTitle", "Create Ticket");
			pa.showDialog( dialog, "createTicket");
		} else if (path.section == 1 && TicketManager.getInstance().tickets.size() > 0) {
			TicketDialogFragment c = new TicketDialogFragment();
			
			Bundle dialogArgs = new Bundle();
			c.setArguments(dialogArgs);
			
			dialogArgs.putString( "pageTitle", "Ticket");
			// "ticketID" is the row index into the ticket list, so it points to the right ticket
			// only while the list keeps its order.
			dialogArgs.putInt( "ticketID", path.row);
			pa.pushFragment( c, "showTicket");
		}
	}

}
