/*
 * Shows the invite dialog with two alternative panels and a close button that asks the hosting
 * InviteAct to close the invite. setF2f and setWeixin switch which panel is shown; both read views
 * found in onCreateView, so they must run after it.
 */
package cn.lordatix.jtgb.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import cn.lordatix.jtgb.R;
import cn.lordatix.jtgb.activity.InviteAct;

public class InviteFragment extends Fragment implements View.OnClickListener {

    private RelativeLayout rlInviteWeixin;
    private RelativeLayout rlInvitef2f;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_invite_dlg, null);
        view.findViewById(R.id.ivClose).setOnClickListener(this);
        rlInviteWeixin = (RelativeLayout) view.findViewById(R.id.rlInviteWeixin);
        rlInvitef2f = (RelativeLayout) view.findViewById(R.id.rlInvitef2f);
        return view;
    }

    @Override
    public void onClick(View v) {
        InviteAct act = (InviteAct) getActivity();
        act.closeInvite();
    }

    public void setF2f() {
        rlInvitef2f.setVisibility(View.VISIBLE);
        rlInviteWeixin.setVisibility(View.INVISIBLE);
    }

    /**
     * Also copies the invite text, filled with the app name and download URL strings, to the
     * clipboard; INVISIBLE keeps both panels' space in the layout.
     */
    public void setWeixin() {
        rlInvitef2f.setVisibility(View.INVISIBLE);
        rlInviteWeixin.setVisibility(View.VISIBLE);
        ClipboardManager cbManager = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        cbManager.setText(getActivity().getString(R.string.invite_copy, getActivity().getString(R.string.app_name), getActivity().getString(R.string.download_url)));
    }

}
