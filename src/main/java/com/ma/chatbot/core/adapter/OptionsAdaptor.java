/*
 * Shows OptionBean values as tappable rows whose background turns light gray when selected. When
 * multi-select is off, a tap first clears every option whose id differs from the tapped one. Then
 * the tapped option is toggled, all rows are redrawn and the option is reported to the callback.
 * The selection state lives on the beans in the caller's list.
 */
package com.ma.chatbot.core.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ma.chatbot.core.R;
import com.ma.chatbot.core.beans.OptionBean;

import java.util.List;

public class OptionsAdaptor extends RecyclerView.Adapter<OptionsAdaptor.OptionsAdaptorVH> {
    private static final String TAG = "OptionsAdaptor";
    private List<OptionBean> mOptionList;
    private boolean isMultiSelectAllowed;
    private Context mContext;
    private IOptionsClickCallback mCallback;
    private int colorWhite;
    private int colorTextColorUnSel;
    private int colorLightGray;

    public OptionsAdaptor(Context context, List<OptionBean> optionList, boolean isMultiSelectAllowed, IOptionsClickCallback callback) {
        mContext = context;
        mOptionList = optionList;
        this.isMultiSelectAllowed = isMultiSelectAllowed;
        mCallback = callback;
        // The colors are resolved once here, so binding does not look up resources for every row.
        colorWhite = ContextCompat.getColor(mContext, R.color.cb_white);
        colorTextColorUnSel = ContextCompat.getColor(mContext, R.color.chat_msg_suggestions);
        colorLightGray = ContextCompat.getColor(mContext, R.color.cb_light_gray);
    }

    public boolean isMultiSelectAllowed() {
        return isMultiSelectAllowed;
    }

    public void setMultiSelectAllowed(boolean multiSelectAllowed) {

    }

    @Override
    public OptionsAdaptorVH onCreateViewHolder(ViewGroup parent, int viewType) {
        return new OptionsAdaptorVH(LayoutInflater.from(mContext).inflate(R.layout.item_options_adaptor, parent, false));
    }

    @Override
    public void onBindViewHolder(OptionsAdaptorVH holder, int position) {
        holder.bindData(mOptionList.get(position));
    }

    @Override
    public int getItemCount() {
        return mOptionList.size();
    }

    public class OptionsAdaptorVH extends RecyclerView.ViewHolder implements View.OnClickListener {
        private LinearLayout linear_layout;
        private TextView tv_data;

        public OptionsAdaptorVH(View itemView) {
            super(itemView);
            linear_layout = itemView.findViewById(R.id.linear_layout);
            // The listener is attached once per holder, not on every bind. It reads the bean from
            // the tag that bindData sets, so it follows the holder through recycling.
            linear_layout.setOnClickListener(this);
            tv_data = itemView.findViewById(R.id.tv_data);
        }

        public void bindData(OptionBean optionBean) {
            linear_layout.setTag(optionBean);
            tv_data.setText(optionBean.getTranslatedValue());

            // The row background must be a GradientDrawable, such as a shape drawable, or this
            // cast throws ClassCastException.
            GradientDrawable shape = (GradientDrawable) linear_layout.getBackground();
            if (optionBean.isSelected()) {
                shape.setColor(colorLightGray);
            } else {
                shape.setColor(colorWhite);
            }
        }

        @Override
        public void onClick(View view) {
            OptionBean optionBean = (OptionBean) view.getTag();
            if (isMultiSelectAllowed == false) {
                for (OptionBean innerOptionBean : mOptionList) {
                    // Ids are compared with equals, so the tapped option keeps its own flag for
                    // the toggle below. For example, in single mode a tap on the selected option
                    // clears the others and then deselects it, leaving none selected.
                    if (innerOptionBean.getId().equals(optionBean.getId()) == false) {
                        innerOptionBean.setSelected(false);
                    }
                }
            }
            optionBean.setSelected(!optionBean.isSelected());
            // Every row is redrawn because, in single mode, any other row may have lost its
            // selection.
            notifyDataSetChanged();

            // The callback receives the bean after its flag has changed, so isSelected tells it
            // whether this tap selected or deselected the option.
            mCallback.onOptionClick(optionBean);
        }
    }

    public interface IOptionsClickCallback {
        void onOptionClick(OptionBean optionBean);
    }
}
