/*
 * Wraps one ticket dictionary and copies its fields once at construction. It turns them into
 * display text: the code upper-cased, the package title with two different fallbacks, and a status
 * line that adds the valid_to date when one can be read.
 */
package tickets;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.lifts.IsoDates;
import app.lifts.ResortApplication;
import model.Dictionary;

/**
 * One lift ticket as the tickets backend describes it: {ticket_code, barcode, holder_name,
 * package_title, status (ACTIVE, PENDING, EXPIRED, BLOCKED), valid_to (ISO)}.
 */
public final class Ticket {
    public static final String ticketsUpdatedAction = ResortApplication.resourcePackage + ".ticketsUpdated";

    public final Dictionary data;
    public final String ticketCode;
    public final String barcode;
    public final String holderName;
    public final String packageTitle;
    public final String status;

    public Ticket(Dictionary data) {
        this.data = data;
        this.ticketCode = data.getString("ticket_code");
        this.barcode = data.getString("barcode");
        this.holderName = data.getString("holder_name");
        this.packageTitle = data.getString("package_title");
        this.status = data.getString("status");
    }

    /** The code as printed on the ticket. */
    public final String getCode() {
        // Locale.ROOT gives the same result on every device. A ticket without ticket_code cannot
        // be shown here.
        return ticketCode.toUpperCase(Locale.ROOT);
    }

    public final String getPackageTitle() {
        // An empty string for a missing title, unlike displayName, which shows "Lift Ticket"
        // instead.
        return packageTitle != null ? packageTitle : "";
    }

    public final String displayName() {
        return packageTitle != null ? packageTitle : "Lift Ticket";
    }

    public final String statusDescription() {
        String until = data.getString("valid_to");
        // If valid_to is absent or parseIsoDate returns null, date stays null, and the ACTIVE and
        // EXPIRED texts leave the date out.
        Date end = until != null ? IsoDates.parseIsoDate(until) : null;
        String date = end != null ? new SimpleDateFormat("d MMM yyyy", Locale.getDefault()).format(end) : null;
        // A switch on a String needs status to be non-null. An unlisted status is shown as it
        // stands.
        switch (status) {
            case "ACTIVE":
                return date != null ? "Valid until " + date : "Valid";
            case "PENDING":
                return "Not yet valid";
            case "EXPIRED":
                return date != null ? "Expired " + date : "Expired";
            case "BLOCKED":
                return "Blocked, please see the ticket office";
            default:
                return status;
        }
    }
}
