/*
 * Bottom sheet that shows a prefilled Aadhaar ID or virtual ID in a locked text field, lets the
 * user unlock and edit it, checks its length, and reports the value to a listener set by the host.
 * It also reports a request for a new virtual ID, or the sheet being swiped away. Values come in
 * as fragment arguments built by getInstance, and setupDialog reads them and wires the views.
 * setListener must be called before the user can act, since every action calls the listener.
 */
package com.torvenor.in.esign2sdk;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.design.widget.CoordinatorLayout;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public class TorvenorBottomSheetDialogFragment extends BottomSheetDialogFragment{

    /**
     * Callbacks to the host; each one is called just before the sheet dismisses itself.
     */
    interface BottomSheetListener {
        void onGenerateVidClick();
        void onProceedClick(String text);
        void onBottomSheetCollapsed();
    }

    private BottomSheetBehavior.BottomSheetCallback mBottomSheetBehaviorCallback = new BottomSheetBehavior.BottomSheetCallback() {

        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            // Only the hidden state is reported; dragging, or settling at peek height, does
            // nothing.
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                listener.onBottomSheetCollapsed();
                dismiss();
            }
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {
        }
    };

    private EditText vidET, aadhaarET;
    private TextView generateVidMsg, vidTitle, editButton;
    private Button proceedButton;
    private String msgToSet, idType;
    private BottomSheetListener listener;

    public void setVid(String vid){
    }

    /**
     * Values travel as fragment arguments, which Android keeps when it recreates the fragment;
     * setupDialog reads them back.
     */
    public static TorvenorBottomSheetDialogFragment getInstance(String vid, String msgToSet, String idType){
        TorvenorBottomSheetDialogFragment torvenorBottomSheetDialogFragment = new TorvenorBottomSheetDialogFragment();
        Bundle arguments = new Bundle();
        arguments.putString("VID", vid);
        arguments.putString("MSG_TO_SET", msgToSet);
        arguments.putString("ID_TYPE", idType);
        torvenorBottomSheetDialogFragment.setArguments(arguments);
        return torvenorBottomSheetDialogFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new BottomSheetDialog(getActivity(), R.style.TorvenorBottomSheetDialogTheme);
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        // Inflated with no parent; setContentView places it in the dialog's sheet container, which
        // the layout-params lookup at the end relies on.
        View contentView = View.inflate(getContext(), R.layout.torvenor_fragment_bottom_sheet, null);
        dialog.setContentView(contentView);

        msgToSet = getArguments().getString("MSG_TO_SET");
        vidTitle = contentView.findViewById(R.id.vid_title);
        vidTitle.setText(msgToSet);

        idType = getArguments().getString("ID_TYPE");
        aadhaarET = contentView.findViewById(R.id.aadhaar_et);
        vidET = contentView.findViewById(R.id.vid_et);

        // Only the exact string aadhaarId selects the Aadhaar field; any other type shows the
        // virtual ID field.
        if (idType.equals("aadhaarId")) {
            vidET.setVisibility(View.GONE);
            aadhaarET.setVisibility(View.VISIBLE);
            // The prefilled value stays locked until the edit button enables the field again.
            aadhaarET.setClickable(false);
            aadhaarET.setEnabled(false);

            // getInstance always puts VID, so this check holds for every sheet it builds, even
            // when the value is null.
            if(getArguments().containsKey("VID")){
                aadhaarET.setText(getArguments().getString("VID"));
            }

            proceedButton = contentView.findViewById(R.id.proceed_button);
            proceedButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only the length is checked: exactly 12 characters, digits or not. For
                    // example, 1234 5678 9012 is 14 characters, so it is rejected with a toast and
                    // the sheet stays open.
                    if(aadhaarET.getText().toString().length() != 12){
                        Toast.makeText(getActivity(),
                                "Please enter your 12 digit Aadhaar ID",
                                Toast.LENGTH_SHORT).show();
                    }else {
                        listener.onProceedClick(aadhaarET.getText().toString());
                        dismiss();
                    }
                }
            });

            editButton = contentView.findViewById(R.id.vid_edit_button);
            editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    aadhaarET.setClickable(true);
                    aadhaarET.setEnabled(true);
                }
            });

        } else {
            aadhaarET.setVisibility(View.GONE);
            vidET.setVisibility(View.VISIBLE);
            vidET.setClickable(false);
            vidET.setEnabled(false);

            if(getArguments().containsKey("VID")){
                vidET.setText(getArguments().getString("VID"));
            }

            proceedButton = contentView.findViewById(R.id.proceed_button);
            proceedButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Same rule with exactly 16 characters for the virtual ID.
                    if(vidET.getText().toString().length() != 16){
                        Toast.makeText(getActivity(),
                                "Please enter your 16 digit virtual ID",
                                Toast.LENGTH_SHORT).show();
                    }else {
                        listener.onProceedClick(vidET.getText().toString());
                        dismiss();
                    }
                }
            });

            editButton = contentView.findViewById(R.id.vid_edit_button);
            editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    vidET.setClickable(true);
                    vidET.setEnabled(true);
                }
            });
        }

        generateVidMsg = contentView.findViewById(R.id.torvenor_generate_vid_msg);
        generateVidMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the virtual ID field even in the Aadhaar layout, where it is hidden, then
                // asks the host for a new virtual ID; onProceedClick is not called.
                vidET.setText("");
                listener.onGenerateVidClick();
                dismiss();
            }
        });

        // The cast assumes the content's parent uses CoordinatorLayout params, as in the support
        // BottomSheetDialog layout. The callback and peek height apply only when its behavior is a
        // BottomSheetBehavior, and setPeekHeight takes pixels, so 1000 gives a different visible
        // height on each screen density.
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) ((View) contentView.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = layoutParams.getBehavior();
        if (behavior != null && behavior instanceof BottomSheetBehavior) {
            ((BottomSheetBehavior) behavior).setBottomSheetCallback(mBottomSheetBehaviorCallback);
            //Set Peek Height
            ((BottomSheetBehavior) behavior).setPeekHeight(1000);
        }
    }

    public void setListener(BottomSheetListener listener) {
        this.listener = listener;
    }
}
