/*
 * Shows a ticket's code, package title, holder name and a QR image of its barcode in a full-screen
 * dialog. onCreate resolves the ticket and the activity. onCreateDialog sets a window flag and
 * full brightness on the activity's window and then builds the views. onDestroy clears that flag
 * and returns brightness to the system, so these two steps must stay paired.
 */
package com.welriria.apis;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.util.EnumMap;

import app.lifts.ResortApplication;
import app.lifts.TicketManager;
import app.home.MainActivity;
import androidx.appcompat.app.AlertDialog;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import tickets.Ticket;

public class TicketDialogFragment extends DialogFragment {
    public MainActivity activity;
    public Ticket ticket;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ticketID is used as a position in the TicketManager list, so the arguments must be set
        // and the index valid before the fragment is created.
        this.ticket = (Ticket) TicketManager.getInstance().tickets.get(getArguments().getInt("ticketID"));
        this.activity = (MainActivity) getActivity();
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        TicketDialogFragment f = this;
        // These changes go to the activity's window, not the dialog's, and last until onDestroy
        // reverses them; brightness 1.0 keeps the screen at full brightness while the code is
        // shown.
        this.activity.getWindow().setFlags(8192, 8192);
        WindowManager.LayoutParams layout = this.activity.getWindow().getAttributes();
        layout.screenBrightness = 1.0f;
        this.activity.getWindow().setAttributes(layout);

        View view = this.activity.getLayoutInflater().inflate(2131558712, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity, 2132017470);
        builder.setView(view).setPositiveButton("Done", new LeaderboardDialogClickListener(9));
        AlertDialog dialog = builder.create();

        ImageView img = (ImageView) view.findViewById(2131362363);
        ImageView imageView = (ImageView) view.findViewById(2131362026);
        TextView instructionView = (TextView) view.findViewById(2131362423);
        TextView codeView = (TextView) view.findViewById(2131362779);
        TextView packageView = (TextView) view.findViewById(2131362776);
        TextView userNameView = (TextView) view.findViewById(2131362777);
        TextView descView = (TextView) view.findViewById(2131362778);

        instructionView.setText("Go to gondola and present this code to attendant");
        codeView.setText(f.ticket.getCode());
        packageView.setText(f.ticket.getPackageTitle());
        img.setImageResource(2131755008);

        Bitmap bitmap = null;
        Ticket ticket = f.ticket;
        try {
            // The side length scales 280 by screen density, so density 3.0 gives 840 pixels, and a
            // margin of 1 keeps the border around the code thin.
            int imageSize = (int) (ResortApplication.density * 280.0d);
            EnumMap<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
            hints.put(EncodeHintType.MARGIN, Integer.valueOf(1));
            BitMatrix matrix = new QRCodeWriter().encode(ticket.barcode, BarcodeFormat.QR_CODE, imageSize, imageSize, hints);
            // RGB_565 has no alpha channel, and filling the bitmap pixel by pixel costs imageSize
            // squared setPixel calls, which is 705,600 calls at 840 pixels.
            bitmap = Bitmap.createBitmap(imageSize, imageSize, Bitmap.Config.RGB_565);
            // Set modules are drawn black, the rest white
            for (int x = 0; x < imageSize; x++) {
                for (int y = 0; y < imageSize; y++) {
                    boolean dark = matrix.get(x, y);
                    bitmap.setPixel(x, y, dark ? -16777216 : -1);
                }
            }
        } catch (Exception e) {
        }
        // If encoding throws before the bitmap is created, bitmap is still null here and the image
        // view shows no picture, while the text fields are still filled.
        imageView.setImageBitmap(bitmap);
        userNameView.setText(f.ticket.holderName);
        descView.setText(f.ticket.barcode);
        return dialog;
    }

    @Override
    public final void onDestroy() {
        this.activity.getWindow().setFlags(0, 8192);
        WindowManager.LayoutParams layout = this.activity.getWindow().getAttributes();
        // A brightness of -1 means no override, so the window goes back to the system brightness
        // setting.
        layout.screenBrightness = -1.0f;
        this.activity.getWindow().setAttributes(layout);
        super.onDestroy();
    }

    @Override
    public final void onStart() {
        super.onStart();
        ResortApplication.logScreenView("Action", "Tickets: display code");
        // Both -1 values are MATCH_PARENT, which stretches the dialog window over the whole
        // screen; this is done in onStart because getDialog() returns the created dialog only by
        // then.
        getDialog().getWindow().setLayout(-1, -1);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(-12303292));
    }
}
