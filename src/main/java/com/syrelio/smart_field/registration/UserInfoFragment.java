/*
 * Dialog fragment that shows the stored registration details. onCreateDialog removes the title
 * bar, and onCreateView makes the window transparent and inflates the layout. onViewCreated reads
 * the saved JSON through BasicUtils.getUserInfo, maps it to UserInfo with Gson and fills the
 * labels. The device id is read live from BasicUtils.getIMEINumber. The close icon dismisses the
 * dialog.
 */
package com.syrelio.smart_field.registration;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.syrelio.smart_field.R;
import com.syrelio.smart_field.utils.BasicUtils;

public class UserInfoFragment extends DialogFragment {


    public UserInfoFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Set transparent background
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_user_info, container, false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog =  super.onCreateDialog(savedInstanceState);
        // request a window without the title
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView tvName = view.findViewById(R.id.name);
        TextView tvPPrj = view.findViewById(R.id.pprj);
        TextView tvAndroidId = view.findViewById(R.id.android_id_value);
        TextView tvRegDone = view.findViewById(R.id.reg_done_value);
        TextView tvRegApproved = view.findViewById(R.id.reg_approved_value);
        TextView tvRegApprovedBy = view.findViewById(R.id.reg_approved_by_value);
        TextView tvRegStatus = view.findViewById(R.id.reg_status_value);

        String json = BasicUtils.getUserInfo(getActivity());
        // When nothing is stored, the labels keep their layout text, but the close button is still
        // wired below.
        if(json != null){

            Gson gson = new Gson();

            // Malformed JSON makes Gson throw here, and the exception escapes onViewCreated.
            UserInfo obj = gson.fromJson(json,UserInfo.class);
            tvName.setText(obj.getEmployeeName());
            // The PPRJ label shows the employee code from the stored record.
            tvPPrj.setText(obj.getEmployeeCode());
            // The device id comes from the device at display time, not from the stored JSON.
            tvAndroidId.setText(BasicUtils.getIMEINumber(getActivity()));
            tvRegDone.setText(obj.getOnBoardDate());
            tvRegApproved.setText(obj.getOnBoardApprovedDate());
            tvRegApprovedBy.setText(obj.getOnBoardApprovedBy());
            tvRegStatus.setText(obj.getDeviceStatus());

        }

        ImageView ivCloseButton = view.findViewById(R.id.ivCloseButton);
        ivCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


}
