/*
 * Fills a footer cell's HTML from one of two sources chosen by mode. Mode 0 wraps the conditions
 * bulletin in a paragraph with the "bulletin" class, and any other mode shows the "info" text of
 * the saved tickets. Rendering is left to the parent's loadHtml.
 */
package com.welriria.apis;

import app.lifts.ConditionsData;
import app.lifts.TicketManager;

public final class FooterInfoSection extends TypedItemHolder {
    public final int mode;

    public FooterInfoSection(TableFragment controller, int mode) {
        super(controller, 1);
        this.mode = mode;
    }

    @Override
    public final void bind(IndexPath indexPath) {
        String html;
        String bulletin;
        switch (this.mode) {
            case 0: {
                html = "<p class=\"bulletin\">";
                bulletin = ConditionsData.getInstance().getBulletinHtml();
                html = html + bulletin + "</p>";
                break;
            }
            default: {
                html = TicketManager.getInstance().savedTickets.getString("info");
            }
        }
        this.loadHtml(html);
    }
}
