package app.lifts;

import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import com.welriria.apis.TicketDialogFragment;

import java.net.URLEncoder;
import java.util.ArrayList;

import app.receivers.MultiActionReceiver;
import app.work.ApiCallback;
import model.Dictionary;
import model.JsonArray;
import okhttp3.Request;
import tickets.Ticket;

/**
 * The user's Direct-To-Lift tickets. Tickets are created from a ticket code, kept in the
 * preference "savedTickets" ({tickets: [...], info: html}) and refreshed from the tickets backend
 * of the leaderboard API: GET resorts/<id>/tickets/<code> and GET resorts/<id>/tickets?ticket_codes=.
 */
public final class TicketManager {
    public static TicketManager instance = null;

    /** Page settings of the ticket list (asset Tickets.plist). */
    public final Dictionary config;
    public Dictionary savedTickets;
    public final ArrayList<Ticket> tickets = new ArrayList<>();

    public TicketManager() {
        config = (Dictionary) DataUtils.loadPlist(null, "Tickets");
        savedTickets = (Dictionary) AppPrefs.parseStoredXml("savedTickets");
        if (savedTickets == null) {
            savedTickets = new Dictionary();
            savedTickets.setValue(config.getString("info"), "info");
        }
        JsonArray saved = savedTickets.getArray("tickets");
        if (saved != null)
            for (Object item : saved.items)
                tickets.add(new Ticket((Dictionary) item));
        ResortApplication.eventBus.registerReceiver(new MultiActionReceiver(this, 18), new IntentFilter(".appToBackground"));
    }

    public static TicketManager getInstance() {
        if (instance == null)
            instance = new TicketManager();
        return instance;
    }

    /** Loads the saved tickets at start and refreshes their state. */
    public static void initialize() {
        getInstance().queryTickets();
    }

    public final void saveTickets() {
        JsonArray saved = new JsonArray(tickets.size());
        for (Ticket ticket : tickets)
            saved.add(ticket.data);
        savedTickets.setObject(saved, "tickets");
        AppPrefs.putJson("savedTickets", savedTickets);
    }

    /** Refreshes the state of every saved ticket and the info text. */
    public final void queryTickets() {
        StringBuilder codes = new StringBuilder();
        for (Ticket ticket : tickets)
            codes.append(codes.length() > 0 ? "," : "").append(ticket.ticketCode);
        get("?ticket_codes=" + codes, new TicketCallback(this, null, false));
    }

    /** Adds the ticket with this code (as typed, lowercased) from the backend. */
    public final void redeemTicket2(String code) {
        ResortApplication.showSpinner("Finding Ticket…");
        get("/" + encode(code), new TicketCallback(this, code, false));
    }

    /** A ticket link (mobileticket?ticketcode=): shows the ticket, adding it first if new. */
    public final void openTicket(String code) {
        if (code == null)
            return;
        int index = indexOf(code);
        if (index >= 0)
            showTicket(index);
        else
            get("/" + encode(code.toLowerCase()), new TicketCallback(this, code, true));
    }

    public final int indexOf(String code) {
        for (int i = 0; i < tickets.size(); i++)
            if (tickets.get(i).ticketCode.equalsIgnoreCase(code))
                return i;
        return -1;
    }

    public final void showTicket(int index) {
        if (ResortApplication.currentActivity == null)
            return;
        TicketDialogFragment fragment = new TicketDialogFragment();
        Bundle args = new Bundle();
        args.putString("pageTitle", "Ticket");
        args.putInt("ticketID", index);
        fragment.setArguments(args);
        ResortApplication.currentActivity.pushFragment(fragment, "showTicket");
    }

    private void get(String path, TicketCallback callback) {
        callback.path = path;
        Request request = new Request.Builder()
                .url(ResortApplication.apiBaseUrl + "resorts/" + ResortApplication.dataStore.getContactsId() + "/tickets" + path)
                .header("Authorization", "Bearer " + AppPrefs.getString("appAuthToken"))
                .build();
        ResponseCache.fetch(request, callback);
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (Exception e) {
            return text;
        }
    }

    /** A backend reply: one ticket (code set) or the refreshed list. */
    static final class TicketCallback extends ApiCallback {
        final TicketManager manager;
        final String code;
        final boolean show;
        /** The request, made once more after a 401 with a renewed app token. */
        String path;
        boolean retried;

        TicketCallback(TicketManager manager, String code, boolean show) {
            this.manager = manager;
            this.code = code;
            this.show = show;
        }

        @Override
        public void onSuccess(Object result) {
            ResortApplication.showSpinner(null);
            Dictionary reply = (Dictionary) DataUtils.parseJson((String) result);
            if (code == null) {
                ArrayList<Ticket> updated = new ArrayList<>();
                for (Object item : reply.getArray("tickets").items)
                    updated.add(new Ticket((Dictionary) item));
                // The saved order stays; each ticket takes its new state.
                for (int i = 0; i < manager.tickets.size(); i++)
                    for (Ticket ticket : updated)
                        if (ticket.ticketCode.equalsIgnoreCase(manager.tickets.get(i).ticketCode))
                            manager.tickets.set(i, ticket);
                if (reply.getString("info") != null)
                    manager.savedTickets.setValue(reply.getString("info"), "info");
            } else {
                Ticket ticket = new Ticket(reply.getDictionary("ticket"));
                int index = manager.indexOf(ticket.ticketCode);
                if (index >= 0)
                    manager.tickets.set(index, ticket);
                else
                    manager.tickets.add(ticket);
            }
            manager.saveTickets();
            ResortApplication.broadcastIntent(Ticket.ticketsUpdatedAction);
            if (show)
                manager.showTicket(manager.indexOf(code));
        }

        @Override
        public void onFailure(Exception error) {
            ResortApplication.showSpinner(null);
            Log.e("RTTicketManager", String.valueOf(error));
            ResortApplication.broadcastIntent(Ticket.ticketsUpdatedAction);
            if (code != null)
                ResortApplication.showNoInternetAlert("Cannot Retrieve Ticket");
        }

        @Override
        public void onHttpError(int status) {
            // No app token yet (a ticket link on a first start) or an expired one: renewed, then the
            // request is made once more, as RequestCallback does for the other API calls.
            if (status == 401 && !retried) {
                retried = true;
                ResortApplication.authenticate(true, (result, error) -> manager.get(path, this));
                return;
            }
            ResortApplication.showSpinner(null);
            ResortApplication.broadcastIntent(Ticket.ticketsUpdatedAction);
            if (code != null)
                ResortApplication.showWarnAlert(status == 404 ? "Ticket Not Found" : "Ticket Error",
                        status == 404 ? "No ticket has the code " + code.toUpperCase() + ". Please check the code and try again." : String.format("The ticket service answered with status %d.", status));
        }
    }
}
