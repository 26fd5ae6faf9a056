/*
 * Shows a bottom-style action dialog with report, block and cancel actions, plus an empty area
 * around them. Report and block first notify the optional OperateListener and then dismiss; cancel
 * and the empty area only dismiss. Child views are bound in onActivityCreated, once onCreateView
 * has inflated the layout and getView can return it.
 */
package com.elvirio.library.view;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.elvirio.library.R;
import com.elvirio.library.listener.NoDoubleClickListener;

public class OperateSelectDialog extends DialogFragment {

    private View emptyView;
    private View blockView;
    private View cancelView;
    private View reportView;

    private OperateListener operateListener;

    public void setOperateListener(OperateListener operateListener) {
        this.operateListener = operateListener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setStyle(STYLE_NORMAL, R.style.Dialog_Top_Bottom_Select);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_operate_select, container, false);
        // The transparent window background leaves the visible shape to the inflated layout.
        super.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        View view = super.getView();
        reportView = view.findViewById(R.id.dialog_operate_select_report_view);
        cancelView = view.findViewById(R.id.dialog_operate_select_cancel_view);
        blockView = view.findViewById(R.id.dialog_operate_select_block_view);
        emptyView = view.findViewById(R.id.dialog_operate_select_empty_view);

        initListener();
    }

    /**
     * Every handler closes with dismissAllowingStateLoss, which does not throw if the host's state
     * has already been saved.
     */
    private void initListener() {

        emptyView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                dismissAllowingStateLoss();
            }
        });

        cancelView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                dismissAllowingStateLoss();
            }
        });

        // The listener is called before dismissal; when none is set, the tap just closes the
        // dialog.
        reportView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                if (operateListener != null) {
                    operateListener.onReport();
                }
                dismissAllowingStateLoss();
            }
        });

        blockView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                if (operateListener != null) {
                    operateListener.onBlock();
                }
                dismissAllowingStateLoss();
            }
        });

    }

    /**
     * Receives the two actions; cancel and the empty area have no callback.
     */
    public interface OperateListener {
        void onReport();

        void onBlock();
    }
}
